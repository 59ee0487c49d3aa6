/*
 * Full-screen confirmation popup for deleting the album named by folderName under
 * RecordPaths.ROOT_DIR. On confirm it removes each entry's MediaStore video row and then the entry
 * itself, and asks for the directory to be deleted. It then drops the name from the UserPrefs
 * album list, notifies the FolderListener and closes. Cancel or a tap on the content layout just
 * closes the popup. No soft keyboard is involved.
 */
package com.dravelor.recorder.ui.main.video;

import android.app.Activity;
import android.content.Context;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ox.component.log.Logger;
import com.dravelor.recorder.R;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.utils.prefs.UserPrefs;

import java.io.File;

public class DeleteFolderWindow extends PopupWindow {

    private Activity activity;
    private String folderName;
    private FolderListener listener;

    private TextView confirmView;
    private TextView cancelView;
    private TextView titleView;
    private LinearLayout contentLayout;
    public DeleteFolderWindow(Context context, String folderName, FolderListener listener) {
        activity = (Activity) context;
        this.folderName=folderName;
        this.listener=listener;

        View view = LayoutInflater.from(context).inflate(R.layout.window_delete_folder, null);
        confirmView=view.findViewById(R.id.tv_confirm);
        cancelView=view.findViewById(R.id.tv_cancel);
        titleView=view.findViewById(R.id.tv_title);
        contentLayout=view.findViewById(R.id.lly_content);

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(false);
        update();
        setAnimationStyle(R.style.popwin_no_anim_style);

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty folderName, confirm does nothing and the window stays open.
                if (!TextUtils.isEmpty(folderName)) {
                    File folder = new File(RecordPaths.ROOT_DIR + File.separator + folderName);
                    if (folder.isDirectory()) {
                        File[] files = folder.listFiles();
                        for (int i = 0; i < files.length; i++) {
                            File file = files[i];
                            // The entry on disk is deleted only when MediaStore reports at least
                            // one video row removed for its absolute path. An entry with no
                            // matching video row stays on disk, and only an error is logged.
                            int delete = activity.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", new String[]{file.getAbsolutePath()});
                            if (delete > 0) {
                                file.delete();
                            } else {
                                Logger.error("DeleteFolderWindow", "删除文件失败");
                            }
                        }
                        // File.delete removes a directory only when it is empty, so the directory
                        // remains if any entry was kept above.
                        folder.delete();
                    } else if (folder.exists()) {
                        int delete = activity.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", new String[]{folder.getAbsolutePath()});
                        if (delete > 0) {
                            folder.delete();
                        } else {
                            Logger.error("DeleteFolderWindow", "删除文件失败");
                        }
                    }

                    // drop the deleted album from the saved "/"-separated list of user albums
                    String[] folders = UserPrefs.getUserAddFolderNames().split("/");
                    // Matching entries are blanked rather than removed, so the array can be
                    // rebuilt below. TextUtils.equals compares whole names, so deleting 'Trip'
                    // keeps 'Trips'.
                    for (int i = 0; i < folders.length; i++) {
                        if (TextUtils.equals(folderName,folders[i])){
                            folders[i]="";
                        }
                    }

                    // The rebuild skips blanks. For example, 'Home/Trip/Work/' with 'Trip' deleted
                    // splits into three names and becomes 'Home/Work/'.
                    String addFolderNames = "";
                    for (String s : folders) {
                        if (!TextUtils.isEmpty(s)){
                            addFolderNames += s + "/";
                        }
                    }
                    UserPrefs.setUserAddFolderNames(addFolderNames);
                    // The listener is told even when some files or the directory itself were left
                    // on disk.
                    listener.onFolderDeleted(folderName);

                    dismiss();
                }
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Touches are routed as in AddFolderWindow: each event goes straight to the content view
        // and is reported as consumed.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isOutsideTouchable()) {
                    View decorView = getContentView();
                    if (decorView != null) {
                        decorView.dispatchTouchEvent(event);
                    }
                }
                return isFocusable() && !isOutsideTouchable();
            }
        });
    }

    public void toggleAtCenter(View v) {

        if (!isShowing()) {
            showAtLocation(v, Gravity.CENTER, 0, 0);
        } else {
            dismiss();
        }

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
