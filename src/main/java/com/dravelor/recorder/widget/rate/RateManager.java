/*
 * Decides whether to ask the user to rate the app, and runs the prompt dialogs. RateConfig.apply
 * gets an action code from resolveRateAction, which combines the remote rate switch with the local
 * checks in shouldShowRateDialog. performRateAction then shows RateConfirmDialog and records the
 * show count and time in global preferences. A positive answer either opens the store at once or,
 * when the remote virtual switch is "1", opens VirtualRateDialog. That dialog opens the store only
 * for ratings at or above the remote minimum. Every path that reaches the store saves the current
 * major.minor version name, which stops further prompts for that version.
 */
package com.dravelor.recorder.widget.rate;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ox.component.AppContextHolder;
import com.ox.component.log.LogSink;
import com.ox.component.log.Logger;
import com.ox.component.ui.widget.image.RoundImageView;
import com.ox.component.utils.DebugMode;
import com.ox.component.utils.DisplayUtils;
import com.dravelor.recorder.R;
import com.dravelor.recorder.analytics.StatReporter;
import com.dravelor.recorder.utils.RateSettings;
import com.dravelor.recorder.utils.prefs.UserPrefs;
import com.dravelor.recorder.utils.prefs.Preferences;
import com.dravelor.recorder.utils.update.dialog.BaseDialog;
import com.daltarel.core.Debugger;
import com.daltarel.core.config.remote.RemoteConfigCenter;
import com.daltarel.core.config.remote.item.RateRemoteConfig;

import java.util.ArrayList;
import java.util.List;

public class RateManager {

    /**
     * Returns true only when a non-null context yields an active network that reports it is
     * connected. A null context, a missing service or no active network all give false.
     */
    private static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mConnectivityManager != null) {
                NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
                if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 弹窗检测逻辑：
     * 1. 已连接网络
     * 2. 本地保存的版本号和当前版本号不一致
     * 3. 两次弹窗的间隔大于24小时
     * 4. 用户打开app不少于2次，或者录制、编辑过视频，或者强制弹窗
     *
     * @param isSettings 强制弹窗
     * @param isForce    未使用
     * @return 是否应该弹窗
     */
    public static boolean shouldShowRateDialog(boolean isSettings, boolean isForce) {
        Context context = AppContextHolder.getContext();
        long last = Preferences.getGlobal().getLong("RATE_DIALOG_LAST_SHOWN_TIME", 0);
        // Compares the installed major.minor version with the one saved when the user last went to
        // the store. For example, if 3.4.1 is installed and "3.4" is stored, they match and no
        // dialog appears until a 3.5 build.
        boolean versionNameMatch = TextUtils.equals(getVersionName(context, context.getPackageName()),
                Preferences.getGlobal().getString("RATE_DIALOG_CONFIRM_VERSION_NAME", ""));
        int openCount = UserPrefs.getOpenAppCountPerDay();
        boolean openVideo = UserPrefs.isRecordedVideo();
        boolean editorVideo = UserPrefs.isEditedVideo();
        // All four conditions must hold. The gap is 86,400,000 ms, so a dialog shown at time T can
        // appear again only after T plus 24 hours. isSettings only bypasses the usage condition;
        // the network, version and time checks still apply.
        return isNetworkConnected(context) &&
                !versionNameMatch &&
                System.currentTimeMillis() - last > 1000L * 60 * 60 * 24 &&
                (openCount >= 2 || openVideo || editorVideo || isSettings);
    }

    /**
     * Runs right after the confirm dialog is shown. The timestamp it stores is what the 24-hour
     * check in shouldShowRateDialog reads next time.
     */
    private static void recordDialogShown() {
        int count = Preferences.getGlobal().getInt("RATE_DIALOG_SHOWN_TIMES", 0);
        Preferences.getGlobal().setInt("RATE_DIALOG_SHOWN_TIMES", count + 1);
        Preferences.getGlobal().setLong("RATE_DIALOG_LAST_SHOWN_TIME", System.currentTimeMillis());
    }

    /**
     * The callers in resolveRateAction and the OK listener treat a null result as "no remote
     * config".
     */
    private static RateRemoteConfig.RateRemoteConfigItem getRemoteConfig() {
        return (RateRemoteConfig.RateRemoteConfigItem) RemoteConfigCenter.getInstance().getConfig(23, RateRemoteConfig.class);
    }

    /**
     * Builds a RateConfig from the force flag and callback. Returns whether the confirm dialog was
     * shown.
     */
    @Deprecated
    public static boolean showRateDialogWithCallback(Context context, boolean isSettings, final RateCallback callback) {
        return new RateConfig()
            .withForce(isSettings)
            .withCallback(callback)
            .apply(context);
    }

    /**
     * When remote config is present, the dialog is offered only if its rate switch is exactly "1"
     * and the local checks pass. Without remote config, the local checks alone decide. Only two
     * results are possible: RATE_ACTION_CONFIRM_DIALOG or 0, meaning no action.
     */
    private static int resolveRateAction(Context context, RateConfig config) {
        RateRemoteConfig.RateRemoteConfigItem rc = getRemoteConfig();
        if (rc != null) {
            return "1".equals(rc.getRateSwitch()) && shouldShowRateDialog(config.forceShow, config.skipVersionCheck)
                ? RATE_ACTION_CONFIRM_DIALOG
                : 0;
        }
        return shouldShowRateDialog(config.forceShow, config.skipVersionCheck)
            ? RATE_ACTION_CONFIRM_DIALOG
            : 0;
    }

    /**
     * A null context falls back to the application context. Returns true for the three known
     * action codes and false for anything else, including 0.
     */
    private static boolean performRateAction(Context context, int action, RateConfig config) {
        if (context == null) {
            context = AppContextHolder.getContext();
        }
        boolean bShowed = true;

        switch (action) {
            case RATE_ACTION_CONFIRM_DIALOG:
                // 显示确认框
                showConfirmDialog(context, "com.dravelor.recording.videoeditor", config.callback);
                // The showing is recorded as soon as the dialog opens, whatever the user then
                // answers. So every appearance restarts the 24-hour wait.
                recordDialogShown();
                break;
            case RATE_ACTION_IMMEDIATE:
                bindCallback(context, config.callback);
                break;
            case RATE_ACTION_VIRTUAL_START_STORE:
                break;
            default:
                bShowed = false;
                break;
        }

        return bShowed;
    }

    /**
     * @see #showRateDialogWithCallback(Context, boolean, RateCallback)
     */
    @Deprecated
    public static boolean showRateDialog(Context context) {
        // Runs with force off and no callback.
        return showRateDialogWithCallback(context, false, null);
    }


    /**
     * Static so the Handler inside VirtualRateDialog can dismiss the dialog. It holds the most
     * recently created instance.
     */
    private static VirtualRateDialog virtualDialog;
    /**
     * Action codes returned by resolveRateAction; 0 means nothing is shown.
     */
    private static final int RATE_ACTION_CONFIRM_DIALOG = 1;
    private static final int RATE_ACTION_IMMEDIATE = 2;
    private static final int RATE_ACTION_VIRTUAL_START_STORE = 3;

    /**
     * Wires RateConfirmDialog to stats, preferences and the callback so that each dialog shown
     * fires at most one of onDismissed or onConfirmed.
     */
    public static void showConfirmDialog(final Context context, final String packageName, final RateCallback callback) {
        final RateConfirmDialog dialog = new RateConfirmDialog(context);
        // Records how the dialog ended, for onDismiss to read. 0 means no button ran, such as the
        // close icon. 1 means a listener already sent the callback. 2 means the virtual dialog was
        // opened, so onConfirmed is still due at dismiss.
        final int[] outcome = {0};
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatReporter.report("later");
                RateSettings.onRateLater(context);
                if (callback != null) {
                    callback.onDismissed();
                }
                // This is set before dismiss runs, because the dialog's button handler calls this
                // listener first and dismiss() second. That way onDismiss sees 1 and does not call
                // back again.
                outcome[0] = 1;
            }
        });
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatReporter.report("like");
                //virtual
                RateRemoteConfig.RateRemoteConfigItem rc = getRemoteConfig();
                // On the virtual path the version name is not saved here. VirtualRateDialog saves
                // it only if the rating reaches the store threshold.
                if (rc != null && "1".equals(rc.getVirtualRateSwitch())) {
                    virtualDialog = new VirtualRateDialog(context, packageName);
                    virtualDialog.setCanceledOnTouchOutside(true);
                    outcome[0] = 2;
                    virtualDialog.show();
                } else {
                    // Saving the version here stops prompts until the major.minor version changes.
                    Preferences.getGlobal().setString("RATE_DIALOG_CONFIRM_VERSION_NAME", getVersionName(context, context.getPackageName()));
                    if (callback != null) {
                        callback.onConfirmed();
                    }
                    outcome[0] = 1;
                    // openStore uses the application context with FLAG_ACTIVITY_NEW_TASK, so it
                    // does not depend on this dialog's context.
                    openStore(packageName);
                }
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                StatReporter.report("display");
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Reached after every close. Only outcomes 0 and 2 trigger a callback here;
                // outcome 1 was already handled by a button listener.
                if (outcome[0] == 2) {
                    if (callback != null) {
                        callback.onConfirmed();
                    }
                } else if (outcome[0] == 0) {
                    if (callback != null) {
                        callback.onDismissed();
                    }
                }
                StatReporter.report("close");
            }
        });
        // Outside taps cannot close the dialog, so it ends only through its buttons, the close
        // icon, the five-star tap or a plain cancel.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    public static void bindCallback(Context context, final RateCallback callback) {
    }

    /**
     * First tries the market URI restricted to the store app's package. If no activity handles it,
     * or a SecurityException occurs, it falls back to the https store page in any app that can
     * view it. If that also fails, it shows a toast. The debug log runs in both branches.
     */
    public static void openStore(String packageName) {
        Intent intent = new Intent();
        try {
            intent.setAction(Intent.ACTION_VIEW);
            String url = "market://details?id=" + packageName;
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            intent.setPackage("com.android.vending");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContextHolder.getContext().startActivity(intent);

            if (DebugMode.isEnabled() || Debugger.DebugFlags.isDebug()) {
                LogSink.debug("RATE", "go to gp: " + url);
            }

        } catch (ActivityNotFoundException | SecurityException e) {
            intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            String url = "https://play.google.com/store/apps/details?id=" + packageName;
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                AppContextHolder.getContext().startActivity(intent);
            } catch (ActivityNotFoundException | SecurityException e2) {
                Toast.makeText(AppContextHolder.getContext(), "sorry,your mobile can't be supported", Toast.LENGTH_LONG).show();
            }
            if (DebugMode.isEnabled() || Debugger.DebugFlags.isDebug()) {
                LogSink.debug("RATE", "go to gp: " + url);
            }
        }
    }


    /**
     * A confirm prompt with OK, cancel and close controls plus a RatingBar. OK and cancel run the
     * listener set from outside before dismissing.
     */
    public static class RateConfirmDialog extends BaseDialog {


        private TextView titleView2;
        private TextView messageView2;
        private TextView secondMessageView;
        private View closeButton;

        private View.OnClickListener okListener;
        private View.OnClickListener cancelListener;

        private TextView okButton;
        private TextView cancelButton;

        private RatingBar rateStars;

        public RateConfirmDialog(Context context) {
            super(context);
        }

        @Override
        public void initContent(Context context) {
            super.initContent(context);
            setContentView(R.layout.dialog_rate_confirm);


            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Width is set to 90% of the screen, so 1080 px gives 972 px. show() later sets it to
            // MATCH_PARENT after super.show().
            params.width = (int) (DisplayUtils.getScreenWidth(AppContextHolder.getContext()) * 0.9);
            getWindow().setAttributes(params);

            rootView = findViewById(R.id.root_view);

            titleView2 = (TextView) findViewById(R.id.title);
            messageView2 = (TextView) findViewById(R.id.message);
            messageView2.setMovementMethod(ScrollingMovementMethod.getInstance());
            secondMessageView = (TextView) findViewById(R.id.message2);
            secondMessageView.setMovementMethod(ScrollingMovementMethod.getInstance());
            closeButton = findViewById(R.id.iv_close);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            okButton = findViewById(R.id.ok);

            // The listener runs before dismiss() so that showConfirmDialog's outcome flag is set
            // before its dismiss listener reads it.
            okButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (okListener != null) {
                        okListener.onClick(v);
                    }
                    dismiss();
                }
            });
            cancelButton = findViewById(R.id.cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelListener != null) {
                        cancelListener.onClick(v);
                    }
                    dismiss();
                }
            });
            rateStars = findViewById(R.id.rate_stars);
            // Only a five-star tap acts: it runs the OK listener with the rating bar as the view,
            // then dismisses. Taps on one to four stars do nothing. With no OK listener, even five
            // stars leave the dialog open.
            rateStars.setOnRatingClickListener(new RatingBar.OnRatingClickListener() {
                @Override
                public void onRate(int rate) {
                    if (rate == 5) {
                        if (okListener != null) {
                            okListener.onClick(rateStars);
                            dismiss();
                        }
                    }
                }
            });
        }


        public void setCancelListener(View.OnClickListener listener) {
            cancelListener = listener;
        }

        public void setOkListener(View.OnClickListener listener) {
            okListener = listener;
        }


        /**
         * Removes the decor view padding and lets the window fill the screen.
         */
        @Override
        public void show() {
            // The window's attributes are changed only after super.show(). The null checks make
            // this a no-op when there is no window.
            super.show();
            Window window = getWindow();
            if (window != null) {
                View decorView = window.getDecorView();
                if (decorView != null) {
                    decorView.setPadding(0, 0, 0, 0);
                }
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(params);
            }
        }

    }


    /**
     * A second rating step with its own five stars. A tap selects every star up to the one tapped
     * and shows its label. The chosen rating is posted to resultHandler, which opens the store or
     * shows a toast and then dismisses.
     */
    public static class VirtualRateDialog extends BaseDialog implements View.OnClickListener {
        private Context context;
        private final String packageName;
        private RoundImageView userIcon;
        private ImageView starOne;
        private ImageView starTwo;
        private ImageView starThree;
        private ImageView starFour;
        private ImageView starFive;
        private TextView rateLabel;
        private List<String> starLabels;

        /**
         * Built without a Looper argument, so it binds to the looper of the thread that constructs
         * the dialog. Message code 111 is shared with onClick.
         */
        public Handler resultHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 111) {
                    // obj is the 1-based rating. For example, with a remote minimum of 4, star
                    // four sends 4 and goes to the store, while star three sends 3 and only shows
                    // the "not go" toast.
                    int rate = (int) msg.obj;

                    if (rate >= getRemoteConfig().getMinStoreRating()) {
                        Preferences.getGlobal().setString("RATE_DIALOG_CONFIRM_VERSION_NAME", getVersionName(context, context.getPackageName()));
                        openStore(packageName);
                        Toast.makeText(AppContextHolder.getContext(), getString(R.string.toast_go_gp), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AppContextHolder.getContext(), getString(R.string.toast_not_go_gp), Toast.LENGTH_SHORT).show();
                    }
                    // Dismisses through the static field, that is, the most recently created
                    // virtual dialog, in both branches.
                    if (virtualDialog != null) {
                        virtualDialog.dismiss();
                    }
                }

            }
        };


        public VirtualRateDialog(Context context, String packageName) {
            super(context);
            this.context = context;
            this.packageName = packageName;
        }

        @Override
        public void initContent(Context context) {
            super.initContent(context);
            setContentView(R.layout.dialog_virtual_rate);

            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = (int) (DisplayUtils.getScreenWidth(AppContextHolder.getContext()) * 0.9);
            getWindow().setAttributes(params);

            // The list is indexed 0 to 4 to match the 0-based rate that onClick computes.
            starLabels = new ArrayList<>();
            starLabels.add(getString(R.string.rate_start_1));
            starLabels.add(getString(R.string.rate_start_2));
            starLabels.add(getString(R.string.rate_start_3));
            starLabels.add(getString(R.string.rate_start_4));
            starLabels.add(getString(R.string.rate_start_5));


            userIcon = findViewById(R.id.iv_user_icon);
            int radius = DisplayUtils.dpToPx(getContext(), 3f);
            userIcon.setRadius(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
            starOne = findViewById(R.id.iv_star_1);
            starOne.setOnClickListener(this);
            starTwo = findViewById(R.id.iv_star_2);
            starTwo.setOnClickListener(this);
            starThree = findViewById(R.id.iv_star_3);
            starThree.setOnClickListener(this);
            starFour = findViewById(R.id.iv_star_4);
            starFour.setOnClickListener(this);
            starFive = findViewById(R.id.iv_star_5);
            starFive.setOnClickListener(this);
            rateLabel = findViewById(R.id.tv_rate);
        }

        @Override
        public void onClick(View view) {
            // rate stays -1 for an unrecognised view. Otherwise it is the 0-based star index, and
            // every star up to and including the tapped one is selected.
            int rate = -1;
            switch (view.getId()) {
                case R.id.iv_star_1:
                    rate = 0;
                    starOne.setSelected(true);
                    starTwo.setSelected(false);
                    starThree.setSelected(false);
                    starFour.setSelected(false);
                    starFive.setSelected(false);
                    break;
                case R.id.iv_star_2:
                    rate = 1;
                    starOne.setSelected(true);
                    starTwo.setSelected(true);
                    starThree.setSelected(false);
                    starFour.setSelected(false);
                    starFive.setSelected(false);
                    break;
                case R.id.iv_star_3:
                    rate = 2;
                    starOne.setSelected(true);
                    starTwo.setSelected(true);
                    starThree.setSelected(true);
                    starFour.setSelected(false);
                    starFive.setSelected(false);
                    break;
                case R.id.iv_star_4:
                    rate = 3;
                    starOne.setSelected(true);
                    starTwo.setSelected(true);
                    starThree.setSelected(true);
                    starFour.setSelected(true);
                    starFive.setSelected(false);
                    break;
                case R.id.iv_star_5:
                    rate = 4;
                    starOne.setSelected(true);
                    starTwo.setSelected(true);
                    starThree.setSelected(true);
                    starFour.setSelected(true);
                    starFive.setSelected(true);
                    break;

            }
            // An unrecognised view leaves the label unchanged.
            if (rate != -1) {
                rateLabel.setText(starLabels.get(rate));
            }
            Message message = Message.obtain();
            message.what = 111;
            // Sent 1-based: tapping star 3 sends 3, and an unknown view sends 0. Each tap posts
            // its own message, and earlier pending ones are removed.
            message.obj = rate + 1;
            // The result arrives 500 ms after the final tap, so a quick change of mind sends only
            // the last choice.
            resultHandler.removeMessages(111);
            resultHandler.sendMessageDelayed(message, 500);


        }
    }

    /**
     * Returns the first two dot-separated parts of the package's versionName; for example,
     * "2.10.3" gives "2.10". Returns null when the lookup throws, when versionName is null, or
     * when there is no dot, as with "5".
     */
    private static String getVersionName(Context context, String packageName) {
        PackageInfo packageInfo = null;
        String versionName = null;

        PackageManager pm = context.getPackageManager();

        try {
            packageInfo = pm.getPackageInfo(packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String displayVersion;
        if (packageInfo != null && packageInfo.versionName != null) {
            String[] arrVersion = packageInfo.versionName.split("\\.");
            if (arrVersion.length >= 2) {
                displayVersion = arrVersion[0] + "." + arrVersion[1];
                Logger.info("RATE", "versionName \uff1a " + displayVersion);
                return displayVersion;
            }
        }
        Logger.info("RATE", "versionName = null");
        return versionName;
    }

    /**
     * Looks up strings in the application context's resources. The nested dialogs call this static
     * method.
     */
    public static String getString(int id) {
        return AppContextHolder.getContext().getResources().getString(id);
    }

    /**
     * dialog callback
     */
    public interface RateCallback {

        /**
         * Called after "later", or when the confirm dialog closes with no button pressed.
         */
        void onDismissed();

        /**
         * Called when OK goes straight to the store, or when the confirm dialog closes after the
         * virtual dialog was opened.
         */
        void onConfirmed();
    }

    /**
     * A builder for one rating prompt. Set the callback and force flag, then call apply.
     */
    public static class RateConfig {
        String defaultPackageName = "com.dravelor.recording.videoeditor";
        String extraText1 = "";
        String extraText2 = "";
        String extraText3 = "";
        String extraText4 = "";
        /**
         * Passed to shouldShowRateDialog as isSettings, where it replaces the usage requirement.
         */
        boolean forceShow = false;
        boolean skipVersionCheck = false;
        RateCallback callback = null;

        public RateConfig withCallback(RateCallback callback) {
            this.callback = callback;
            return this;
        }

        public RateConfig withForce(boolean isForce) {
            this.forceShow = isForce;
            return this;
        }

        /**
         * Returns true only when the confirm dialog was shown, since resolveRateAction yields only
         * that action or 0.
         */
        public boolean apply(Context context) {
            int action = resolveRateAction(context, this);
            return performRateAction(context, action, this);
        }
    }

}
