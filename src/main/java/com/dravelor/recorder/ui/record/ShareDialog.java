/*
 * Opens a dialog at the bottom of the screen with up to seven share targets plus a "more" button,
 * sharing either a store link to this app or one video file. The constructor used sets the mode:
 * without a path it shares the app link, and with a path it shares that file. In onCreate the
 * layout is bound through ButterKnife, then ShareUtils fills a list of icons and a list of target
 * names, and each filled slot gets its icon and becomes clickable. Tapping a slot passes the name
 * at the same index to a ShareUtils call, and each show is reported to StatReporter with the mode.
 */
package com.dravelor.recorder.ui.record;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravelor.recorder.R;
import com.dravelor.recorder.analytics.StatReporter;
import com.dravelor.recorder.utils.FontUtils;
import com.dravelor.recorder.utils.ShareUtils;

import java.util.ArrayList;

public class ShareDialog extends AlertDialog {

    @BindView(R.id.share_app1) LinearLayout mShareApp1;
    @BindView(R.id.share_app2) LinearLayout mShareApp2;
    @BindView(R.id.share_app3) LinearLayout mShareApp3;
    @BindView(R.id.share_app4) LinearLayout mShareApp4;
    @BindView(R.id.share_app5) LinearLayout mShareApp5;
    @BindView(R.id.share_app6) LinearLayout mShareApp6;
    @BindView(R.id.share_app7) LinearLayout mShareApp7;
    @BindView(R.id.share_app1_icon) ImageView mShareAppIcon1;
    @BindView(R.id.share_app2_icon) ImageView mShareAppIcon2;
    @BindView(R.id.share_app3_icon) ImageView mShareAppIcon3;
    @BindView(R.id.share_app4_icon) ImageView mShareAppIcon4;
    @BindView(R.id.share_app5_icon) ImageView mShareAppIcon5;
    @BindView(R.id.share_app6_icon) ImageView mShareAppIcon6;
    @BindView(R.id.share_app7_icon) ImageView mShareAppIcon7;
    @BindView(R.id.tv_title) TextView mTitleView;

    private Context context;
    /**
     * True only when built with the one-argument constructor. It picks which ShareUtils collectors
     * and share calls are used, and the label that gets reported.
     */
    private boolean isShareAppMode;
    /**
     * Null in share-app mode and read only in video mode.
     */
    private String videoPath;
    /**
     * onShareClick reads this by index, while the size of shareAppIcons decides which slots are
     * clickable. So a name must exist at every index that has an icon.
     */
    private ArrayList<String> shareAppNames = new ArrayList<>();
    private ArrayList<Drawable> shareAppIcons = new ArrayList<>();

    public ShareDialog(Context context) {
        super(context);
        this.context = context;
        isShareAppMode = true;
        Window window = getWindow();
        // Both constructors set the window gravity and animation before onCreate, so the dialog
        // opens at the bottom with the DialogBottom animation.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.DialogBottom);
    }

    public ShareDialog(Context context, String videoPath) {
        super(context);
        this.context = context;
        this.videoPath = videoPath;
        isShareAppMode = false;
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.DialogBottom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        // Binding must come before setupShareIcons, which reads the bound views; binding also
        // installs the click listeners.
        ButterKnife.bind(this);
        setupShareIcons();
    }

    private void setupShareIcons() {
        if (isShareAppMode) {
            // Share-app mode collects link targets and replaces the title, while video mode keeps
            // the title from the layout.
            ShareUtils.collectShareLinkIcons(context, shareAppIcons, shareAppNames);
            mTitleView.setText("Share App");
        } else {
            ShareUtils.collectShareAppIcons(context, shareAppIcons, shareAppNames);
        }

        FontUtils.applyRegularFont(mTitleView);
        int availableSize = shareAppIcons.size();
        // Installing the click listeners during binding made every slot clickable. So all seven
        // slots are first made non-clickable here and then turned back on only for filled indices,
        // which keeps taps on empty slots from reaching onShareClick.
        mShareApp1.setClickable(false);
        mShareApp2.setClickable(false);
        mShareApp3.setClickable(false);
        mShareApp4.setClickable(false);
        mShareApp5.setClickable(false);
        mShareApp6.setClickable(false);
        mShareApp7.setClickable(false);
        // For example, with three icons, slots 1 to 3 get icons and respond to taps, while slots 4
        // to 7 keep their layout image and ignore taps. Entries past the seventh are never shown.
        if (availableSize > 0) {
            mShareAppIcon1.setImageDrawable(shareAppIcons.get(0));
            mShareApp1.setClickable(true);
        }
        if (availableSize > 1) {
            mShareAppIcon2.setImageDrawable(shareAppIcons.get(1));
            mShareApp2.setClickable(true);
        }
        if (availableSize > 2) {
            mShareAppIcon3.setImageDrawable(shareAppIcons.get(2));
            mShareApp3.setClickable(true);
        }
        if (availableSize > 3) {
            mShareAppIcon4.setImageDrawable(shareAppIcons.get(3));
            mShareApp4.setClickable(true);
        }
        if (availableSize > 4) {
            mShareAppIcon5.setImageDrawable(shareAppIcons.get(4));
            mShareApp5.setClickable(true);
        }
        if (availableSize > 5) {
            mShareAppIcon6.setImageDrawable(shareAppIcons.get(5));
            mShareApp6.setClickable(true);
        }
        if (availableSize > 6) {
            mShareAppIcon7.setImageDrawable(shareAppIcons.get(6));
            mShareApp7.setClickable(true);
        }
    }

    @Override
    public void show() {
        super.show();
        // Reported on every show call, after the dialog is shown, with a label chosen by the mode.
        StatReporter.report("share_dialog", "open_page",
                isShareAppMode ? "share app" : "share video");
    }

    @OnClick({ R.id.share_app1, R.id.share_app2, R.id.share_app3, R.id.share_app4, R.id.share_app5, R.id.share_app6, R.id.share_app7, R.id.share_app_more }) public void onShareClick(View view) {
        // Slot n reads index n - 1 of shareAppNames. Empty slots are non-clickable, so a tap only
        // arrives for an index that was filled.
        switch (view.getId()) {
            case R.id.share_app1:
                if (isShareAppMode) {
                    // In app mode, the store listing link built from this app's package name is
                    // sent as text to the chosen target.
                    ShareUtils.shareTextToPackage(context, shareAppNames.get(0),
                            "https://play.google.com/store/apps/details?id=" +
                                    context.getPackageName());
                } else {
                    // In video mode, the file at videoPath is handed to the chosen target.
                    ShareUtils.shareFileToPackage(context, shareAppNames.get(0), videoPath);
                }
                break;
            case R.id.share_app2:
                if (isShareAppMode) {
                    ShareUtils.shareTextToPackage(context, shareAppNames.get(1),
                            "https://play.google.com/store/apps/details?id=" +
                                    context.getPackageName());
                } else {
                    ShareUtils.shareFileToPackage(context, shareAppNames.get(1), videoPath);
                }
                break;
            case R.id.share_app3:
                if (isShareAppMode) {
                    ShareUtils.shareTextToPackage(context, shareAppNames.get(2),
                            "https://play.google.com/store/apps/details?id=" +
                                    context.getPackageName());
                } else {
                    ShareUtils.shareFileToPackage(context, shareAppNames.get(2), videoPath);
                }
                break;
            case R.id.share_app4:
                if (isShareAppMode) {
                    ShareUtils.shareTextToPackage(context, shareAppNames.get(3),
                            "https://play.google.com/store/apps/details?id=" +
                                    context.getPackageName());
                } else {
                    ShareUtils.shareFileToPackage(context, shareAppNames.get(3), videoPath);
                }
                break;
            case R.id.share_app5:
                if (isShareAppMode) {
                    ShareUtils.shareTextToPackage(context, shareAppNames.get(4),
                            "https://play.google.com/store/apps/details?id=" +
                                    context.getPackageName());
                } else {
                    ShareUtils.shareFileToPackage(context, shareAppNames.get(4), videoPath);
                }
                break;
            case R.id.share_app6:
                if (isShareAppMode) {
                    ShareUtils.shareTextToPackage(context, shareAppNames.get(5),
                            "https://play.google.com/store/apps/details?id=" +
                                    context.getPackageName());
                } else {
                    ShareUtils.shareFileToPackage(context, shareAppNames.get(5), videoPath);
                }
                break;
            case R.id.share_app7:
                if (isShareAppMode) {
                    ShareUtils.shareTextToPackage(context, shareAppNames.get(6),
                            "https://play.google.com/store/apps/details?id=" +
                                    context.getPackageName());
                } else {
                    ShareUtils.shareFileToPackage(context, shareAppNames.get(6), videoPath);
                }
                break;
            case R.id.share_app_more:
                if (isShareAppMode) {
                    ShareUtils.shareApp(context,
                            "https://play.google.com/store/apps/details?id=" +
                                    context.getPackageName());
                } else {
                    ShareUtils.shareFile(context, videoPath, "video/*");
                }
                break;
            default:
                break;
        }
    }

}
