/*
 * Centred popup of 298 by 200 dp for entering a new base name for an .mp4 video. It dims the
 * activity to half opacity from construction until dismiss, and the constructor toggles the soft
 * keyboard. On confirm it checks the name against the current one and against any file already at
 * the target path. It then passes the rename to VideoListener.onVideoRenamed and closes; the
 * window itself renames no file.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ox.component.ui.widget.ripple.RippleImageView;
import com.ox.component.utils.DisplayUtils;
import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.InputUtils;

import java.io.File;

public class RenameVideoWindow extends PopupWindow {

    private Activity activity;
    private VideoListener listener;

    private EditText nameInput;
    private RippleImageView closeView;
    private TextView confirmView;
    private TextView cancelView;
    private String videoPath;
    private String videoName;
    private int position;
    public RenameVideoWindow(Context context, String videoPath, String videoName, int position, VideoListener listener) {
        activity = (Activity) context;
        this.listener=listener;
        this.videoPath=videoPath;
        this.videoName=videoName;
        this.position=position;

        View view = LayoutInflater.from(context).inflate(R.layout.window_video_rename, null);
        confirmView=view.findViewById(R.id.tv_confirm);
        cancelView=view.findViewById(R.id.tv_cancel);
        nameInput=view.findViewById(R.id.edit_new_name);
        closeView =view.findViewById(R.id.img_close);

        InputUtils.setupInput(nameInput);
        setContentView(view);
        setWidth(DisplayUtils.dpToPx(298.0F));
        setHeight(DisplayUtils.dpToPx(200.0F));
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        // The background drawable, together with outside-touchable, lets a touch outside the popup
        // close it, and closing still goes through dismiss, which restores opacity.
        setBackgroundDrawable(new BitmapDrawable());
        setWindowAlpha(0.5f);
        setAnimationStyle(R.style.popwin_anim_style);

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name=nameInput.getText().toString();
                // '.mp4' is appended to the typed text before comparing. Entering 'clip' for
                // 'clip.mp4' shows the same-name toast and keeps the window open.
                if (TextUtils.equals(videoName,name+".mp4")){
                    Toast.makeText(activity,"As the last name",Toast.LENGTH_SHORT).show();
                }else {
                    if (!TextUtils.isEmpty(name)){
                        File oldFile=new File(videoPath);
                        // The target path drops videoName from the full path and appends the new
                        // name. For example, '/x/Rec/clip.mp4' with 'trip' becomes
                        // '/x/Rec/trip.mp4'.
                        String newPath = videoPath.replace(videoName, "") + name+".mp4";
                        File newFile=new File(newPath);
                        // An existing target shows a toast, and a missing source file makes
                        // confirm do nothing. In both cases the window stays open.
                        if (newFile.exists()){
                            Toast.makeText(activity,"Video already exists",Toast.LENGTH_SHORT).show();
                        }else if (oldFile.exists()){
                           // The listener gets the bare new name without '.mp4', plus the old
                           // name, path and list position, and performs the rename itself.
                           listener.onVideoRenamed(name,videoName,videoPath,position);
                           dismiss();
                        }
                    }
                }

            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Outside touches are enabled here, so this branch is skipped and false is
                // returned. Touch handling and outside dismissal are left to the PopupWindow.
                if (!isOutsideTouchable()) {
                    View decorView = getContentView();
                    if (decorView != null) {
                        decorView.dispatchTouchEvent(event);
                    }
                }
                return isFocusable() && !isOutsideTouchable();
            }
        });

        InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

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
        // Opacity is restored after closing. The keyboard is then hidden through the activity's
        // focused view, guarded against a missing focus or token, because the popup's own views
        // are detached once super.dismiss has run.
        super.dismiss();

        setWindowAlpha(1);

        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (inputMethodManager.isActive() &&  activity.getCurrentFocus() != null) {
            if (activity.getCurrentFocus().getWindowToken() != null) {
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * This alters the alpha of the whole activity window, not of the popup: 0.5 dims the screen
     * behind it, and 1 restores it.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

}
