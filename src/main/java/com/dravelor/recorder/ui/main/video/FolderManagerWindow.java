/*
 * Dropdown popup listing albums in a RecyclerView through FolderAdapter, which receives the
 * listener, this window and the manageMode flag. The last item's name doubles as a label:
 * finishManage sets it to 'Manage Done', and dismiss resets it to 'Manage Album'. The window is
 * 226dp wide. Its height grows from 336dp to 368dp once the list holds more than six items, and
 * updateAlbums replaces the data and recomputes that height.
 */
package com.dravelor.recorder.ui.main.video;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ox.component.utils.DisplayUtils;
import com.dravelor.recorder.adapter.FolderAdapter;
import com.dravelor.recorder.R;
import com.dravelor.recorder.bean.AlbumBean;

import java.util.ArrayList;

public class FolderManagerWindow extends PopupWindow {

    private FolderAdapter folderAdapter;
    private boolean manageMode;
    private Activity activity;

    private RecyclerView folderList;
    private LinearLayout contentLayout;
    private ArrayList<AlbumBean> albums;
    private FolderListener listener;
    public FolderManagerWindow(Activity activity, ArrayList<AlbumBean> mAlubmList, FolderListener listener, boolean manageMode) {
        super(activity);
        this.activity = activity;
        this.albums=mAlubmList;
        this.listener=listener;
        this.manageMode=manageMode;
        View view = LayoutInflater.from(activity).inflate(R.layout.window_folder_manager, null);

        folderList=view.findViewById(R.id.list_folder);
        contentLayout=view.findViewById(R.id.lly_content);

        setContentView(view);
        setWidth(DisplayUtils.dpToPx(226.0F));
        setHeight(DisplayUtils.dpToPx(336.0F));
        setElevation(DisplayUtils.dpToPx(19.0F));
        setFocusable(true);
        // With focus, outside touches and a background drawable, a touch outside closes this
        // window, unlike the full-screen add and delete popups.
        setOutsideTouchable(true);
        setTouchable(true);
        update();
        setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.bg_folder_window));

        setupList();
        // Sets the activity window to full opacity. RenameVideoWindow changes the same attribute,
        // to 0.5 and back.
        setWindowAlpha(1);
    }

    private void setupList() {
        folderAdapter = new FolderAdapter(activity, listener,this,manageMode);

        folderList.setLayoutManager(new LinearLayoutManager(activity));
        folderList.setAdapter(folderAdapter);
        folderAdapter.setNewData(albums);
        adjustHeight();
    }

    public void showAtAnchor(View v) {
        showAsDropDown(v, 0, 0);
    }

    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    @Override
    public void dismiss() {
        // This needs at least one item: with five items, index 4 is relabelled before the window
        // closes, and notifyDataSetChanged redraws it.
        int pos=folderAdapter.getData().size();
        folderAdapter.getData().get(pos-1).setName("Manage Album");
        folderAdapter.notifyDataSetChanged();
        super.dismiss();

        setWindowAlpha(1);
    }

    public void updateAlbums(ArrayList<AlbumBean> mAlbumList) {
        folderAdapter.getData().clear();
        folderAdapter.setNewData(mAlbumList);
        adjustHeight();
    }

    public void finishManage() {
        int pos=folderAdapter.getData().size();
        folderAdapter.getData().get(pos-1).setName("Manage Done");
        folderAdapter.notifyDataSetChanged();
    }

    public FolderAdapter getFolderAdapter() {
        return folderAdapter;
    }

    public void adjustHeight(){
        // More than six items, for example seven, selects 368dp, while six or fewer keep 336dp. On
        // a popup already showing, the new height applies only at the next show or update call.
        if (folderAdapter.getData().size()>6){
            setHeight(DisplayUtils.dpToPx(368.0F));
        }else{
            setHeight(DisplayUtils.dpToPx(336.0F));
        }
    }
}
