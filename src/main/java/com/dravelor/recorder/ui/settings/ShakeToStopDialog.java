/*
 * Shows a dialog that turns shake-to-stop on or off and sets how strong a shake must be, keeping
 * both in the preferences. The toggle flips the saved flag, swaps its icon, posts a SettingEvent
 * of type 5, locks or unlocks the sensitivity seekbar, and dims or undims the related views. While
 * the option is on, a ShakeDetector built with the saved sensitivity vibrates the device on each
 * shake, and seekbar moves feed both that detector and the preferences. Dismissing the dialog
 * stops the detector and removes its listener.
 */
package com.dravelor.recorder.ui.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ox.component.utils.DisplayUtils;
import com.dravelor.recorder.R;
import com.dravelor.recorder.utils.FontUtils;
import com.dravelor.recorder.utils.ScreenUtils;
import com.dravelor.recorder.utils.ShakeDetector;
import com.dravelor.recorder.utils.prefs.Preferences;

public class ShakeToStopDialog extends DialogFragment implements View.OnClickListener,
        ShakeSensitivitySeekbar.OnSeekbarValueChangeListener {

    /**
     * Fetched on the first shake and reused afterwards.
     */
    private Vibrator vibrator;

    private RelativeLayout rootView;
    private TextView titleText;
    private ImageView closeButton;
    private ImageView toggleIcon;
    private TextView shakeDescription;
    private TextView toggleDescription;
    private ShakeSensitivitySeekbar sensitivitySeekBar;
    private ImageView shakeIcon;
    /**
     * Created lazily, only when the option is on at start or is switched on. It stays null
     * otherwise, which also makes the seekbar callbacks do nothing.
     */
    private ShakeDetector shakeDetector;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A tap outside the dialog cancels it, and the title bar is removed before the content is
        // inflated.
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        rootView = (RelativeLayout) inflater.inflate(R.layout.layout_shake_to_stop_record_dialog, container);
        initViews();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // The dialog spans the screen width less a 32 dp margin on each side. On a 1080 px
            // wide screen at density 3, that is 1080 - 96*2 = 888 px.
            params.width = ScreenUtils.getScreenWidth(getContext())
                    - DisplayUtils.dpToPx(getContext(), 32f) * 2;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
            // A transparent window background lets only the inflated layout's own drawing show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_dlg_close:
                dismiss();
                break;
            case R.id.iv_toggle_icon:
                if (Preferences.isShakeToStop()) {
                    Preferences.setShakeToStop(false);
                    toggleIcon.setImageResource(R.drawable.icon_setting_button_off);
                    postEvent(getString(R.string.disable_shake_to_stop_record), 5);
                    // Turning the option off dims the shake views to half opacity and stops a
                    // running detector, but keeps the detector for reuse.
                    sensitivitySeekBar.setCanDrag(false);
                    setViewsAlpha(0.5f);
                    if (shakeDetector != null && shakeDetector.isRunning()) {
                        shakeDetector.stop();
                    }
                } else {
                    Preferences.setShakeToStop(true);
                    toggleIcon.setImageResource(R.drawable.icon_setting_button_on);
                    postEvent(getString(R.string.enable_shake_to_stop_record), 5);
                    sensitivitySeekBar.setCanDrag(true);
                    setViewsAlpha(1);
                    // The first time the option is turned on, a detector is built with the saved
                    // sensitivity, which Preferences holds as a float and the detector takes as an
                    // int. Later times restart the existing detector.
                    if (shakeDetector == null) {
                        shakeDetector = new ShakeDetector(getContext(),
                                (int) Preferences.getShakeSensitivity());
                        shakeDetector.setListener(vibrateCallback);
                    } else {
                        shakeDetector.start();
                    }
                }
                break;
        }
    }

    @Override
    public void onProgressChanged(float progress) {
        // If no detector exists, the move is neither applied nor saved.
        if (shakeDetector != null) {
            shakeDetector.setSensitivity((int) progress);
            Preferences.setShakeSensitivity(progress);
        }
    }

    @Override
    public void onStopTrackingTouch(float value) {
        if (shakeDetector != null) {
            shakeDetector.setSensitivity((int) value);
            Preferences.setShakeSensitivity(value);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Stopping the detector and clearing its listener on dismiss keeps the vibrate callback
        // from running after the dialog is gone.
        if (shakeDetector != null) {
            if (shakeDetector.isRunning()) {
                shakeDetector.stop();
            }
            shakeDetector.clearListener();
        }
    }

    private void initViews() {
        closeButton = rootView.findViewById(R.id.iv_dlg_close);
        toggleIcon = rootView.findViewById(R.id.iv_toggle_icon);
        shakeDescription = rootView.findViewById(R.id.tv_shake_description);
        toggleDescription = rootView.findViewById(R.id.tv_toggle_description);
        titleText = rootView.findViewById(R.id.tv_dlg_title);
        sensitivitySeekBar = rootView.findViewById(R.id.sensitivity_seek_bar);
        shakeIcon = rootView.findViewById(R.id.iv_icon_shake);

        sensitivitySeekBar.setOnSeekbarValueChangeListener(this);
        titleText.setText(getString(R.string.shake_title));

        FontUtils.applyRegularFonts(shakeDescription, titleText, toggleDescription);

        if (Preferences.isShakeToStop()) {
            toggleIcon.setImageResource(R.drawable.icon_setting_button_on);
            setViewsAlpha(1f);
            sensitivitySeekBar.setCanDrag(true);
            if (shakeDetector == null) {
                shakeDetector = new ShakeDetector(getContext(),
                        (int) Preferences.getShakeSensitivity());
                shakeDetector.setListener(vibrateCallback);
            }
        } else {
            setViewsAlpha(0.5f);
            toggleIcon.setImageResource(R.drawable.icon_setting_button_off);
            sensitivitySeekBar.setCanDrag(false);
        }
        // The seekbar shows the saved sensitivity whether or not the option is on.
        sensitivitySeekBar.setShakeSensitivity(Preferences.getShakeSensitivity());

        closeButton.setOnClickListener(this);
        toggleIcon.setOnClickListener(this);
    }

    /**
     * Initialized with the instance, so it is ready before onCreateView calls initViews. Each
     * shake vibrates for 500 ms.
     */
    private ShakeDetector.OnShakeListener vibrateCallback = new ShakeDetector.OnShakeListener() {
        @Override
        public void onShake() {
            if (vibrator == null) {
                vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            }
            vibrator.vibrate(500);
        }
    };

    private void postEvent(String value, int type) {
        SettingEvent event = new SettingEvent(type, value);
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }

    /**
     * Only the shake icon, its description and the seekbar fade; the title, toggle and close icon
     * stay fully visible.
     */
    private void setViewsAlpha(float alpha) {
        shakeIcon.setAlpha(alpha);
        shakeDescription.setAlpha(alpha);
        sensitivitySeekBar.setAlpha(alpha);
    }
}
