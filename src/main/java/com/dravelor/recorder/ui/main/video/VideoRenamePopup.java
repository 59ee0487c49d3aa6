/*
 * Shows a full-screen popup whose text field starts with the current folder name, and on confirm
 * checks the new name and passes the change to a FolderListener. Confirm compares the text with
 * the original name, checks that nothing exists at the target path under RecordPaths.ROOT_DIR,
 * rewrites the slash-separated folder list stored in UserPrefs, and then calls onVideosMoved with
 * the old and new name and path plus the list position. Every close path goes through dismiss,
 * which hides the soft keyboard before the window goes away. The constructor toggles the keyboard
 * on, so it does so before showAtCenter is ever called.
 */
package com.dravelor.recorder.ui.main.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ox.component.ui.widget.ripple.RippleImageView;
import com.dravelor.recorder.R;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.utils.InputUtils;
import com.dravelor.recorder.utils.prefs.UserPrefs;

import java.io.File;

public class VideoRenamePopup extends PopupWindow {
    /**
     * Cast from the constructor's Context, so callers must pass an Activity; it is used for the
     * toast and the input method service.
     */
    private Activity activity;
    private TextView confirmView;
    private TextView cancelView;
    private RippleImageView closeView;
    private LinearLayout contentLayout;
    private EditText nameEdit;
    private String originalName;
    private String originalPath;
    /**
     * Receives the rename result; this class makes no file-system change itself.
     */
    private FolderListener listener;
    /**
     * Passed unchanged to onVideosMoved.
     */
    private int position;

    public VideoRenamePopup(Context context, String name, String path, int position, FolderListener listener) {
        activity = (Activity) context;
        this.listener = listener;
        originalPath = path;
        originalName = name;
        this.position = position;
        View view = LayoutInflater.from(context).inflate(R.layout.window_video_rename, null);
        confirmView = (TextView) view.findViewById(R.id.tv_confirm);
        cancelView = (TextView) view.findViewById(R.id.tv_cancel);
        nameEdit = (EditText) view.findViewById(R.id.edit_new_name);
        closeView = (RippleImageView) view.findViewById(R.id.img_close);
        contentLayout = (LinearLayout) view.findViewById(R.id.lly_content);
        //编辑内容首次自动设置为原名
        nameEdit.setText(originalName);
        //光标置于末尾
        nameEdit.setSelection(originalName.length());
        InputUtils.setupInput(nameEdit);
        setContentView(view);
        //设置宽和高填满弹窗
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置可以获得用户焦点
        setFocusable(true);
        //点触Outside时不自动消失
        setOutsideTouchable(false);
        //刷新 View 状态
        update();
        setAnimationStyle(R.style.popwin_no_anim_style);
        //确定
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nameEditStr = nameEdit.getText().toString();
                // An unchanged name closes the popup without notifying anyone; an empty field does
                // nothing and the popup stays open.
                if (TextUtils.equals(nameEditStr, originalName)) {
                    dismiss();
                } else if (!TextUtils.isEmpty(nameEditStr)) {
                    //修改后的文件路径
                    String path = RecordPaths.ROOT_DIR + File.separator + nameEditStr;
                    File oldFile = new File(originalPath);
                    File newFile = new File(path);
                    // If the target path is already taken, by a file or a directory, a toast is
                    // shown and the popup stays open for another try.
                    if (newFile.exists()) {
                        Toast.makeText(activity, "Album already exists", Toast.LENGTH_SHORT).show();
                    } else {
                        // If the original path no longer exists, nothing is saved and the popup
                        // stays open.
                        if (oldFile.exists()) {
                            String folderNames = UserPrefs.getUserAddFolderNames();
                            // The stored list is names joined by "/" with a trailing slash, and
                            // split drops the trailing empty entry. For example "A/B/" becomes [A,
                            // B], and renaming B to C writes back "A/C/". Every matching entry is
                            // replaced. An empty stored value splits into one empty entry and is
                            // written back as "/".
                            String[] folderArr = folderNames.split("/");
                            for (int i = 0; i < folderArr.length; i++) {
                                if (TextUtils.equals(originalName, folderArr[i])) {
                                    folderArr[i] = nameEditStr;
                                }
                            }
                            String renameFolder = "";
                            for (String folder : folderArr) {
                                renameFolder = renameFolder + folder + "/";
                            }
                            UserPrefs.setUserAddFolderNames(renameFolder);
                            // The preferences are updated before the listener runs, so the
                            // listener already sees the new name in UserPrefs.
                            listener.onVideosMoved(originalName, originalPath, nameEditStr, path, position);
                            dismiss();
                        }
                    }
                }
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // A tap on the content layout closes the popup, just as cancel and close do.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        //PopupWindow内部对任意事件的响应点击事件，不弹出时不作处理
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Outside touches are disabled above, so each touch is dispatched again to the
                // content view. The interceptor then returns true because the popup is focusable,
                // so the popup's default touch handling does not run.
                if (!isOutsideTouchable()) {
                    View contentView = getContentView();
                    if (contentView != null) {
                        //让内容视图重新分发事件
                        contentView.dispatchTouchEvent(event);
                    }
                }
                return isFocusable() && (!isOutsideTouchable());
            }
        });

        //打开输入法
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        //此方法根据当前的软键盘的显示／不显示状态，来显示／不显示软键盘
        manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 指定位置展示弹窗
     */
    public void showAtCenter(View view) {
        // Works as a toggle: calling it while the popup is showing closes it instead.
        if (!isShowing()) {
            showAtLocation(view, Gravity.CENTER, 0, 0);
        } else {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        //关闭输入法
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard while the edit field is still attached; it stays hidden if already
        // hidden.
        manager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
        super.dismiss();
    }
}
