/*
 * Binds the rows of a folder popup, where each AlbumBean's item type picks one of four row
 * behaviours that all share the item_folder layout: types 0 and 1 are folder entries, type 2 is
 * the new-folder entry and type 3 toggles manage mode. Clicks are forwarded to the FolderListener,
 * and several of them also dismiss the PopupWindow passed in. Two flags steer every row.
 * noPermission is fixed at construction and greys out entries and blocks most actions. manageMode
 * is flipped by the type 3 row and changes what the other rows show and do.
 */
package com.dravelor.recorder.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dravelor.recorder.R;
import com.dravelor.recorder.bean.AlbumBean;
import com.dravelor.recorder.event.ManageModeEvent;
import com.dravelor.recorder.ui.main.video.FolderListener;
import com.dravelor.recorder.utils.FontUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class FolderAdapter extends BaseMultiItemQuickAdapter<AlbumBean, BaseViewHolder> {

    private Context context;
    private FolderListener callback;
    private boolean noPermission;
    /**
     * Only the type 3 row's click changes this. Rows read it both when binding and inside their
     * click listeners, so a click sees the current value even on a row bound earlier.
     */
    private boolean manageMode;
    private PopupWindow popupWindow;

    public FolderAdapter(Context context, FolderListener callback, PopupWindow dialog, boolean noPermission) {
        super(new ArrayList<AlbumBean>());
        this.context = context;
        this.callback = callback;
        this.noPermission = noPermission;
        popupWindow = dialog;
        // All four types inflate the same layout, and convert shows or hides the per-type icons
        // inside it.
        addItemType(0, R.layout.item_folder);
        addItemType(1, R.layout.item_folder);
        addItemType(2, R.layout.item_folder);
        addItemType(3, R.layout.item_folder);
    }

    @Override
    protected void convert(BaseViewHolder helper, final AlbumBean item) {
        int type = helper.getItemViewType();
        // The index is looked up in the data list rather than taken from the holder; indexOf
        // returns the first equal bean, and the value is fixed into the click listeners at bind
        // time.
        final int position = getData().indexOf(item);
        TextView mFolderName = helper.getView(R.id.item_folder_name);
        TextView mVideosNum = helper.getView(R.id.item_videos_num);
        FontUtils.applyRegularFonts(mFolderName, mVideosNum);
        //for item click event purpose, create final varibles here
        switch (type) {
            case 0:
                mFolderName.setText(item.getName());
                mVideosNum.setText(" (" + item.getCount() + ")");
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // noPermission is checked before manageMode, so without permission any row
                        // after the first still reports onVideoRenamed, even in manage mode. The
                        // row at position 0 falls through to the no-op branch.
                        if (noPermission && position > 0) { //when no permission, only items after the first one can be selected
                            callback.onVideoRenamed(item.getName(), item.getId(), position);
                            popupWindow.dismiss();
                        } else if (manageMode || noPermission) { //in manage mode or without permission, ignore the click
                            //do nothing
                        } else {
                            callback.onFolderRenamed(item.getName(), item.getCount());
                            popupWindow.dismiss();
                        }
                    }
                });
                if (noPermission) {
                    // Without permission, position 0 gets the disabled colour and later rows get
                    // the normal one, matching which rows the click handler accepts.
                    mFolderName.setTextColor(position > 0 ? context.getResources().getColor(R.color.folder_pop_normal) : context.getResources().getColor(R.color.folder_pop_manage_no_permission));
                    mVideosNum.setTextColor(position > 0 ? context.getResources().getColor(R.color.folder_pop_normal) : context.getResources().getColor(R.color.folder_pop_manage_no_permission));
                } else {
                    mFolderName.setTextColor(context.getResources().getColor(R.color.folder_pop_normal));
                    mVideosNum.setTextColor(context.getResources().getColor(R.color.folder_pop_normal));
                }
                // Applied last, so manage mode overrides the colours set above for every type 0
                // row.
                if (manageMode) {
                    mFolderName.setTextColor(context.getResources().getColor(R.color.folder_pop_manage_no_permission));
                    mVideosNum.setTextColor(context.getResources().getColor(R.color.folder_pop_manage_no_permission));
                }
                break;
            case 1:
                mFolderName.setText(item.getName());
                mVideosNum.setText(" (" + item.getCount() + ")");
                ImageView mItemDeleteFolder = helper.getView(R.id.item_delete_folder);
                ImageView mItemManageFolder = helper.getView(R.id.item_manage_folder);
                // The delete and manage icons appear only in manage mode. Outside it the manage
                // icon is INVISIBLE rather than GONE, which keeps its space in the row.
                if (manageMode) {
                    mItemDeleteFolder.setVisibility(View.VISIBLE);
                    mItemDeleteFolder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The delete icon's click goes to onFolderOpened with only the folder
                            // name and leaves the popup open.
                            callback.onFolderOpened(item.getName());
                        }
                    });
                    mItemManageFolder.setVisibility(View.VISIBLE);
                } else {
                    mItemDeleteFolder.setVisibility(View.GONE);
                    mItemManageFolder.setVisibility(View.INVISIBLE);
                }
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike type 0, a type 1 row accepts the noPermission click at any
                        // position. In manage mode the click reports onVideoFolderMoved and leaves
                        // the popup open.
                        if (noPermission) {
                            callback.onVideoRenamed(item.getName(), item.getId(), position);
                            popupWindow.dismiss();
                        } else if (manageMode) {
                            callback.onVideoFolderMoved(item.getName(), item.getId(), position);
                        } else {
                            callback.onFolderRenamed(item.getName(), item.getCount());
                            popupWindow.dismiss();
                        }
                    }
                });
                break;
            case 2:
                mFolderName.setText(item.getName());
                helper.getView(R.id.item_new_folder).setVisibility(View.VISIBLE);
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The new-folder row reacts only outside manage mode and with permission,
                        // and it does not dismiss the popup.
                        if (!manageMode) {
                            if (noPermission) { //do not allow create new folder when no permission

                            } else {
                                callback.onAlbumsChanged();
                            }
                        }
                    }
                });
                if (noPermission) {
                    mFolderName.setTextColor(context.getResources().getColor(R.color.folder_pop_manage_no_permission));
                } else {
                    mFolderName.setTextColor(context.getResources().getColor(R.color.folder_pop_normal));
                }
                break;
            case 3:
                mFolderName.setText(item.getName());
                ImageView manage_folder = helper.getView(R.id.item_manage_folder);
                manage_folder.setVisibility(View.VISIBLE);
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without permission the toggle does nothing. Entering manage mode posts a
                        // ManageModeEvent, and leaving it dismisses the popup. The click does not
                        // rebind rows itself, so icons and labels follow manageMode only once rows
                        // are bound again.
                        if (!noPermission) {
                            if (!manageMode) {
                                manageMode = true;
                                EventBus.getDefault().post(new ManageModeEvent());
                            } else {
                                manageMode = false;
                                popupWindow.dismiss();
                            }
                        }
                    }
                });
                // The label set here from manageMode replaces the item name set above.
                if (manageMode) {
                    manage_folder.setImageDrawable(context.getDrawable(R.drawable.ic_manage_done));
                    mFolderName.setText("Manage Done");
                } else {
                    manage_folder.setImageDrawable(context.getDrawable(R.drawable.ic_manage_folder));
                    mFolderName.setText("Manage Album");
                }
                if (noPermission) {
                    mFolderName.setTextColor(context.getResources().getColor(R.color.folder_pop_manage_no_permission));
                } else {
                    mFolderName.setTextColor(context.getResources().getColor(R.color.folder_pop_normal));
                }
                break;
            default:
                break;
        }
    }
}
