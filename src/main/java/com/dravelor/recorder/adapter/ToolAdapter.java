/*
 * Shows a fixed list of three tool entries, each an icon and a title, and starts the matching
 * feature when one is tapped. The entries are added in the constructor, and onItemClick dispatches
 * by position, so the order in loadToolItems must match the cases of the switch. Position 0 opens
 * the gallery, 1 opens the Wi-Fi transfer screen, and 2 starts a Wi-Fi scan and records a
 * statistics event.
 */
package com.dravelor.recorder.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dravelor.recorder.R;
import com.dravelor.recorder.bean.ToolAdapterItemInfo;
import com.dravelor.recorder.ui.gallery.GalleryActivity;
import com.dravelor.recorder.utils.FontUtils;
import com.dravelor.recorder.webShare.WebShareActivity;
import com.daltarel.wifiscan.function.wifi.WifiScanManager;
import com.umeng.statistics.StatisticsUtils;

import java.util.ArrayList;
import java.util.List;

public class ToolAdapter extends BaseQuickAdapter<ToolAdapterItemInfo, BaseViewHolder> implements BaseQuickAdapter.OnItemClickListener {

    private Activity activity;

    public ToolAdapter(Activity activity) {
        super(R.layout.item_tool_layout);
        this.activity = activity;
        loadToolItems();
        setOnItemClickListener(this);
    }

    /**
     * Called once, from the constructor. Calling it again would append a second copy of the
     * entries, whose positions 3 to 5 match no case.
     */
    private void loadToolItems() {
        List<ToolAdapterItemInfo> dotEntities = new ArrayList<>();
        dotEntities.add(new ToolAdapterItemInfo(R.drawable.tool_trim_video, "Video Editor"));
        dotEntities.add(new ToolAdapterItemInfo(R.drawable.tool_wifi_transfer, "Wi-Fi Transfer"));
        dotEntities.add(new ToolAdapterItemInfo(R.drawable.tool_wifi_scan, "Wi-Fi Detect"));
        addData(dotEntities);
    }


    @Override
    protected void convert(BaseViewHolder helper, ToolAdapterItemInfo item) {
        helper.setImageResource(R.id.image, item.getImage());
        TextView textView = ((TextView) helper.getView(R.id.text));
        textView.setText(item.getTitle());
        FontUtils.applyRegularFont(textView);
    }


    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Taps are dropped when the activity is null or finishing, so no screen is started from a
        // closing activity.
        if (activity != null && !activity.isFinishing()) {
            ToolAdapterItemInfo itemInfo = getItem(position);
            switch (position) {
                case 0:
                    GalleryActivity.start(activity);
                    break;
                case 1:
                    activity.startActivity(new Intent(mContext, WebShareActivity.class));
                    break;
                case 2:
                    WifiScanManager.getInstance().startScan("", null);
                    StatisticsUtils.statisics("fun", "wifi_scan_btn", new String[]{"style", "click"});
                    break;
                default:
                    break;
            }
        }
    }
}
