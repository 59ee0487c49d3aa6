/*
 * Shows a small anchored menu for one video with move, rename and edit entries, and dims the
 * activity window while the menu exists. Move and rename pass the video to a VideoListener, and
 * edit starts VideoEditActivity with the video path. The window is dimmed in the constructor.
 * dismiss restores full opacity unless move or rename has cleared restoreAlphaOnDismiss, in which
 * case the activity stays at half alpha after the menu closes.
 */
package com.dravelor.recorder.ui.main.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.ox.component.ui.widget.ripple.RippleTextView;
import com.ox.component.utils.DisplayUtils;
import com.dravelor.recorder.R;
import com.dravelor.recorder.bean.VideoBean;
import com.dravelor.recorder.utils.ScreenUtils;
import com.dravelor.recorder.video.VideoEditActivity;

public class VideoSettingPopup extends PopupWindow {
    private RippleTextView moveView;
    private RippleTextView renameView;
    private RippleTextView editView;
    private Activity activity;
    private String videoPath;
    private int position;
    /**
     * Anchor coordinates. Index 0 is the x that the menu's right edge lines up with, and index 1
     * is the y that the vertical placement is measured from.
     */
    private int[] location;
    private String videoName;
    private VideoBean videoInfo;
    private VideoListener listener;
    /**
     * Move and rename clear this before dismissing, so dismiss skips restoring the window alpha.
     * Nothing in this class sets it back to true.
     */
    private boolean restoreAlphaOnDismiss = true;

    public VideoSettingPopup(Context context, int[] location, String path, String name, int position, VideoBean videoBean, VideoListener listener) {
        activity = (Activity) context;
        videoPath = path;
        videoName = name;
        this.position = position;
        //设置弹出视频设置窗口位置的坐标
        this.location = location;
        videoInfo = videoBean;
        this.listener = listener;
        //加载设置窗口布局
        View view = LayoutInflater.from(context).inflate(R.layout.window_video_setting, null);
        moveView = (RippleTextView) view.findViewById(R.id.tv_move);
        renameView = (RippleTextView) view.findViewById(R.id.tv_rename);
        editView = (RippleTextView) view.findViewById(R.id.tv_edit);
        // These sizes must match the offsets in showAtAnchor, which place the menu using its 180dp
        // width and 168dp height.
        setWidth(DisplayUtils.dpToPx(180.0F));
        setHeight(DisplayUtils.dpToPx(168.0F));
        setContentView(view);
        setFocusable(true);
        setOutsideTouchable(true);//点触其他区域关闭窗口
        update();
        //设置PopupWindow背景
        setBackgroundDrawable(new BitmapDrawable());
        //设置背景透明度
        setWindowAlpha(0.5f);
        setAnimationStyle(R.style.popwin_anim_style);
        //移动
        moveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty path, move and rename do nothing and the menu stays open.
                if (!TextUtils.isEmpty(videoPath)) {
                    listener.onVideoClicked(videoPath, videoInfo);
                    restoreAlphaOnDismiss = false;
                    dismiss();
                }
            }
        });
        //重命名
        renameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(videoPath)) {
                    // The rename entry reports through onVideoDeleted, passing the path, the name
                    // and the list position.
                    listener.onVideoDeleted(videoPath, videoName, VideoSettingPopup.this.position);
                    restoreAlphaOnDismiss = false;
                    dismiss();
                }
            }
        });
        //编辑
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit has no empty-path check, and it always restores the window alpha on
                // dismiss.
                VideoEditActivity.startEditor(activity, videoPath);
                dismiss();
            }
        });
        //PopupWindow内部对任意事件的响应点击事件，不弹出时不作处理
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Outside touches are enabled here, so this never dispatches again and returns
                // false. The popup's normal handling, including closing on an outside tap, stays
                // in effect.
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
    }

    /**
     * 指定位置展示弹窗
     */
    public void showAtAnchor(View view) {
        if (!isShowing()) {
            //判断如果屏幕纵向高度不够则让弹窗在点击View的上面展示
            if (location[1] + DisplayUtils.dpToPx(30.0F) + DisplayUtils.dpToPx(168.0F) <= ScreenUtils.getScreenHeight(activity)) {
                // x is shifted left by the menu's 180dp width so its right edge sits at
                // location[0].
                showAtLocation(view, Gravity.NO_GRAVITY, location[0] - DisplayUtils.dpToPx(180.0F), location[1] + DisplayUtils.dpToPx(30.0F));
            } else {
                showAtLocation(view, Gravity.NO_GRAVITY, location[0] - DisplayUtils.dpToPx(180.0F), location[1] - DisplayUtils.dpToPx(168.0F));
            }
        } else {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // super.dismiss runs first, and the alpha reset follows only while the flag is still set.
        if (restoreAlphaOnDismiss) {
            setWindowAlpha(1.0f);
        }
    }

    /**
     * 设置窗口透明度
     */
    public void setWindowAlpha(float alpha) {
        // Changes the alpha of the whole activity window, not just the popup.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }
}
