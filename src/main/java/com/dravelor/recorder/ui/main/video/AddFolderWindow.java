/*
 * Full-screen popup that asks for a new album name. On confirm it creates a directory of that name
 * under RecordPaths.ROOT_DIR, appends the name to the '/'-terminated list in UserPrefs, notifies
 * the FolderListener and closes. The constructor toggles the soft keyboard, and every close path
 * goes through dismiss. The context passed in must be an Activity, because it is cast to one.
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

public class AddFolderWindow extends PopupWindow {

    private Activity activity;
    private FolderListener listener;

    private EditText nameInput;
    private RippleImageView closeView;
    private TextView confirmView;
    private TextView cancelView;
    private LinearLayout contentLayout;
    public AddFolderWindow(Context context, FolderListener listener) {
        activity = (Activity) context;
        this.listener=listener;

        View view = LayoutInflater.from(context).inflate(R.layout.window_add_folder, null);
        confirmView=view.findViewById(R.id.tv_confirm);
        cancelView=view.findViewById(R.id.tv_cancel);
        nameInput=view.findViewById(R.id.edit_folder_name);
        closeView =view.findViewById(R.id.img_close);
        contentLayout=view.findViewById(R.id.lly_content);

        InputUtils.setupInput(nameInput);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable lets the EditText get key input. With outside touches off, the interceptor
        // below routes touches itself.
        setFocusable(true);
        setOutsideTouchable(false);
        update();
        setAnimationStyle(R.style.popwin_no_anim_style);

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name=nameInput.getText().toString();
                // An empty name does nothing and leaves the window open.
                if (!TextUtils.isEmpty(name)){
                    File file=new File(RecordPaths.ROOT_DIR + File.separator + name);
                    // Any existing file or directory with that name counts as an existing album,
                    // so nothing is created or saved.
                    if (!file.exists()){
                        if (!file.mkdirs()) {
                            Toast.makeText(activity,"Could not create album",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Each name is stored with a trailing '/', so adding 'Trips' to 'Home/'
                        // gives 'Home/Trips/'. DeleteFolderWindow splits the list on the same
                        // separator.
                        String userAddFolderNames = UserPrefs.getUserAddFolderNames();
                        userAddFolderNames += nameInput.getText().toString() + "/";
                        UserPrefs.setUserAddFolderNames(userAddFolderNames);
                        // The listener hears of the album only after the directory exists and the
                        // prefs are saved.
                        listener.onFolderAdded(name);
                        dismiss();
                    }else {
                        Toast.makeText(activity,"Album already exists",Toast.LENGTH_SHORT).show();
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

        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Because outside touches are disabled, each touch is passed straight to the
                // content view. Returning true then marks it consumed, so the popup's default
                // dispatch is skipped and the view does not receive the touch twice.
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

        // This toggles the keyboard, so it shows when the window opens if it was hidden
        // beforehand.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

    }

    public void toggleAtCenter(View v) {

        // Centres the popup over the window that holds v. A call made while the popup is showing
        // closes it instead.
        if (!isShowing()) {
            showAtLocation(v, Gravity.CENTER, 0, 0);
        } else {
            dismiss();
        }

    }

    /**
     * Hides the keyboard before the window closes.
     */
    @Override
    public void dismiss() {
        InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // This has to run before super.dismiss, while nameInput is still attached and its window
        // token is not null.
        inputMethodManager.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);

        super.dismiss();
    }

}
