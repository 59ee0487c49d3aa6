/*
 * Binds a mixed list to three layouts chosen by each item's type: video rows with name, size,
 * duration, cover and settings, share and delete buttons; ad rows drawn by EntranceAdView; and
 * tutorial rows that open a link in WebActivity. Clicks are routed outward, to the VideoListener
 * for moves, to ShareDialog for sharing, and to DeleteDialogActivity for deletion. Items report
 * their type through getItemType, for example AdItemBean returns 1.
 */
package com.dravelor.recorder.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.ox.component.utils.DisplayUtils;
import com.dravelor.recorder.R;
import com.dravelor.recorder.ad.AdItemBean;
import com.dravelor.recorder.bean.LinkBean;
import com.dravelor.recorder.bean.VideoBean;
import com.dravelor.recorder.image.ImageLoader;
import com.dravelor.recorder.ui.WebActivity;
import com.dravelor.recorder.ui.ad.EntranceAdView;
import com.dravelor.recorder.ui.dialog.DeleteDialogActivity;
import com.dravelor.recorder.ui.main.video.VideoListener;
import com.dravelor.recorder.ui.record.ShareDialog;
import com.dravelor.recorder.utils.FontUtils;
import com.dravelor.recorder.utils.MediaTimeUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    private Context context;
    private VideoListener videoListener;
    public VideoListAdapter(Context context, VideoListener videoListener) {
        super(new ArrayList<>());
        this.context = context;
        this.videoListener = videoListener;
        // Item types: 0 = video, 1 = ad, 2 = tutorial
        addItemType(0, R.layout.item_video);
        addItemType(1, R.layout.entrance_ad_item);
        addItemType(2, R.layout.item_tutorial);
    }
    @Override
    protected void convert(BaseViewHolder holder, MultiItemEntity item) {
        // The view type comes from the holder, so it matches the layout inflated for that row.
        int type = holder.getItemViewType();
        List<MultiItemEntity> list = getData();
        switch (type) {
            case 0:
                VideoBean video = (VideoBean) item;
                // The index is taken once per bind and captured by the click listeners below, so
                // they pass the index from the most recent bind; indexOf gives -1 if the item is
                // not in the list.
                int position = list.indexOf(video);
                TextView tvName = holder.getView(R.id.tv_video_name);
                tvName.setText(video.getName());
                TextView tvSize = holder.getView(R.id.tv_video_size);
                tvSize.setText("Size：" + video.getSize() + "M");
                TextView tvTime = holder.getView(R.id.tv_video_time);
                // The duration is cast to int before formatting.
                tvTime.setText(MediaTimeUtils.formatClock((int)video.getDuration()));
                FontUtils.applyRegularFonts(tvTime, tvSize, tvName);
                ImageView imageSetting = holder.getView(R.id.img_setting);
                imageSetting.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int[] location = new int[2];
                        // The icon's on-screen coordinates go to the listener with the video's
                        // path, name and index.
                        imageSetting.getLocationOnScreen(location);
                        videoListener.onVideosMoved(location, video.getPath(),
                                video.getName(), position, video);
                    }
                });
                View imageShare = holder.getView(R.id.img_share);
                imageShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShareDialog shareDialog = new ShareDialog(context, video.getPath());
                        shareDialog.show();
                        // The width and transparent background are set after show() on the
                        // dialog's window, making it span the screen width with no default frame.
                        Window window = shareDialog.getWindow();
                        WindowManager.LayoutParams params = window.getAttributes();
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        window.setAttributes(params);
                        window.setBackgroundDrawableResource(android.R.color.transparent);
                    }
                });
                View imageDelete = holder.getView(R.id.img_delete);
                imageDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the delete dialog with the path and the bind-time index, passing
                        // false.
                        DeleteDialogActivity.startAtPosition(context, video.getPath(), position, false);
                    }
                });
                ImageView ivCover = holder.getView(R.id.iv_cover);
                ImageLoader.load(video.getUri().toString(), ivCover);
                break;
            case 1:
                // An item of type 1 that is not an AdItemBean binds nothing.
                if (item instanceof AdItemBean) {
                    // Works only because the root of entrance_ad_item is an EntranceAdView.
                    final EntranceAdView entranceAdView = (EntranceAdView) holder.itemView;
                    final AdItemBean ad = (AdItemBean)item;
                    entranceAdView.setMargins(0, -1, 0, 0);
                    // 18dp is converted to pixels and used as the bottom padding only.
                    final int padding18 = DisplayUtils.dpToPx(18.0F);
                    entranceAdView.setPaddings(-1, -1, -1, padding18);
                    TextView separatorText = entranceAdView.getTitleName();
                    if (null != separatorText) {
                        // getDimension already returns pixels, so the size is set in px to avoid
                        // scaling it a second time.
                        separatorText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                context.getResources().getDimension(R.dimen.separator_text_size));
                    }
                    // The ad layout is set before bindAd, which comes after it.
                    entranceAdView.setAdLayoutId(R.layout.ad_flow_view);
                    entranceAdView.bindAd(ad);
                }
                break;
            case 2:
                if (item instanceof LinkBean) {
                    // Only fonts are applied to the tutorial title and intro; their text is not
                    // set here.
                    TextView titleView = holder.getView(R.id.tv_video_name);
                    TextView subtitleView = holder.getView(R.id.tv_video_intro);
                    FontUtils.applyRegularFonts(titleView, subtitleView);

                    final LinkBean link = (LinkBean) item;
                    View itemView = holder.itemView;
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WebActivity.start(context, link.getUrl());
                        }
                    });
                }
                break;
            // Unknown item types are left unbound.
            default:
                break;
        }

    }
}
