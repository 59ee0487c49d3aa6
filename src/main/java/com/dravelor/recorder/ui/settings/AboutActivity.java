/*
 * Shows an about screen with the app version and two text links that open web pages, plus a back
 * control that closes the screen. onCreate binds and styles the views in initViews and then fills
 * them in loadData, so the views must exist before any text is set. When debug flags are on,
 * tapping the privacy link also copies a minute count from the debug flags into the ad loader as
 * milliseconds.
 */
package com.dravelor.recorder.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ox.component.utils.PackageUtils;
import com.dravelor.recorder.R;
import com.dravelor.recorder.XActivity;
import com.dravelor.recorder.utils.AppUtils;
import com.dravelor.recorder.utils.FontUtils;
import com.dravelor.recorder.utils.StatusBarUtils;
import com.daltarel.core.Debugger;
import com.daltarel.core.ads.AdLoader;

public class AboutActivity extends XActivity implements View.OnClickListener {

    private RelativeLayout topBar;
    private ImageView backButton;
    private TextView titleText;
    private TextView versionText;
    private TextView adButton;
    private TextView privacyButton;
    private TextView appNameText;
    private TextView copyrightText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtils.setupStatusBar(this);
        initViews(savedInstanceState);

        loadData(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_ad:
                AppUtils.openUrl(this, "https://m.facebook.com/ads/audience_network/");
                break;
            case R.id.about_privacy:
                AppUtils.openUrl(this, "https://privacy.example/");
                // The value under s_r_t is read as whole minutes. A missing or non-numeric value
                // makes parseInt throw, which is caught and leaves 0.
                if (Debugger.DebugFlags.isEnabled()) {
                    String period = Debugger.DebugFlags.get("s_r_t");
                    long minutes;
                    try {
                        minutes = Integer.parseInt(period);
                    } catch (Exception e) {
                        minutes = 0;
                    }
                    // minutes is a long, so the product is computed in long arithmetic. For
                    // example, 5 gives 300000 ms, which is stored under C_S_R_T.
                    long ms = minutes * 60000L;
                    AdLoader.getInstance().putLong("C_S_R_T", ms);
                }
                break;
            // Only the back button, ad link and privacy link get this listener, so this branch
            // runs for the back button.
            default:
                finish();
                break;
        }
    }

    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about);

        topBar = findViewById(R.id.about_top);
        backButton = topBar.findViewById(R.id.top_bar_back);
        titleText = topBar.findViewById(R.id.top_bar_name);
        versionText = findViewById(R.id.about_version);
        adButton = findViewById(R.id.about_ad);
        privacyButton = findViewById(R.id.about_privacy);
        appNameText = findViewById(R.id.about_name);
        copyrightText = findViewById(R.id.tv_copyright);

        topBar.setBackgroundResource(R.color.top_panel_bg);
        backButton.setImageResource(R.drawable.icon_back);
        titleText.setTextColor(getResources().getColor(R.color.title_color));

        backButton.setOnClickListener(this);
        adButton.setOnClickListener(this);
        privacyButton.setOnClickListener(this);

        FontUtils.applyRegularFonts(titleText, appNameText, versionText, privacyButton, adButton, copyrightText);
    }

    protected void loadData(Bundle savedInstanceState) {
        titleText.setText(getString(R.string.about));
        // The version label is the installed package's version name, looked up by this app's own
        // package name.
        versionText.setText(PackageUtils.getVersionName(this, getPackageName()));
    }
}
