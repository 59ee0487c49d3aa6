/*
 * Decides the app's entry route at launch. An intent flag can end the activity at once; until the
 * privacy check has been accepted, it shows a full-screen splash with an ad-consent layout and a
 * privacy view whose click stores acceptance, opens MainActivity asking it to show the floating
 * window, and closes the splash. Once accepted, it shows no layout: it either opens the
 * overlay-permission screen, opens MainActivity when the float ball is already on screen, or shows
 * the recording notification and the float ball, and then finishes.
 */
package com.dravelor.recorder.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.b1.b2.b3.ui.view.EuConsentLayout;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentStatus;
import com.dravelor.recorder.R;
import com.dravelor.recorder.floatmenu.FloatBallController;
import com.dravelor.recorder.floatmenu.RequestDrawOverlayPermissionActivity;
import com.dravelor.recorder.notification.RecordingNotifier;
import com.dravelor.recorder.ui.main.MainActivity;
import com.dravelor.recorder.utils.OverlayPermissionHelper;
import com.dravelor.recorder.utils.prefs.Preferences;
import com.dravelor.recorder.utils.prefs.UserPrefs;
import com.dravelor.recorder.widget.PrivacyCheckView;
import com.daltarel.ads.consent.AdConsentHelper;

public class SplashActivity extends Activity {


    private FrameLayout consentContainer;
    private EuConsentLayout consentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Portrait is requested only below Android O.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent intent = getIntent();
        if (intent != null) {
            // Another screen can close this one by launching it with EXTRA_KEY_FINISH set; nothing
            // else runs then.
            boolean isExit = intent.getBooleanExtra("EXTRA_KEY_FINISH", false);
            if (isExit) {
                finish();
                return;
            }
        }

        if (!UserPrefs.isPrivacyChecked()) {

            // 透明状态栏和导航栏
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN);
                window.setStatusBarColor(Color.TRANSPARENT);
                window.setNavigationBarColor(Color.TRANSPARENT);

            } else if (Build.VERSION.SDK_INT >= 19) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }

            // The layout must be set before initConsent, which looks up views inside it.
            setContentView(R.layout.activity_splash);
            initConsent();


        } else {
            // Without the overlay permission the floating UI is not shown; the permission screen
            // is opened instead.
            if (!OverlayPermissionHelper.needsOverlayPermission(this)) {
                if (FloatBallController.isShown()) {
                    startActivity(new Intent(this, MainActivity.class));
                } else if (!Preferences.isHideFloatingWindow()) {
                    RecordingNotifier.getInstance().show();
                    FloatBallController.getInstance().show();
                }
            } else {
                Intent intentOverlay = new Intent(this, RequestDrawOverlayPermissionActivity.class);
                startActivity(intentOverlay);
            }

            // Finishes on every branch where the privacy check was already accepted.
            finish();
        }

    }

    private void initConsent() {
        consentContainer = (FrameLayout) findViewById(R.id.consent_layout);
        consentLayout = new EuConsentLayout(this);
        // The consent layout is added at once and may be hidden later, when consent info arrives.
        consentContainer.addView(consentLayout);
        if (AdConsentHelper.isConsentNeeded()) {
            AdConsentHelper.setTestMode(true);
        }
        AdConsentHelper.requestConsentInfo(new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // Hidden when no consent has been given; if the update fails, the callback does
                // nothing and the layout stays as added.
                if (!AdConsentHelper.hasConsent() && consentLayout != null) {
                    consentLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
            }
        });

        PrivacyCheckView privacyCheckView = (PrivacyCheckView) findViewById(R.id.layout_privacy);
        privacyCheckView.setOnPrivacyViewClickListener(new PrivacyCheckView.OnPrivacyViewClickListener() {
            @Override
            public void onPrivacyViewClick() {
                // Acceptance is stored first so the next launch takes the direct branch in
                // onCreate.
                UserPrefs.setPrivacyChecked();
                Intent i = new Intent(SplashActivity.this, MainActivity.class);
                i.putExtra("EXTRA_KEY_SHOW_FLOAT_WINDOW", true);
                startActivity(i);
                if (consentLayout != null) {
                    consentLayout.dismiss();
                }
                finish();
            }
        });
    }
}
