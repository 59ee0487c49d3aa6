/*
 * Hosts the recorder's main screen: a three-page ViewPager (videos, tools, settings) tied to a
 * custom TabLayout, with a title bar that shows the current video folder and its count only while
 * the video page is selected. onCreate binds views, builds the pages, handles a request to show
 * the floating ball, registers a network receiver that it hands to WebShareManager, and runs the
 * rate and update prompts. currentTab, folderTitle and videoCount are shared state: the page
 * listener writes currentTab, and the title methods use it to decide whether the header may
 * change. The receiver is registered in onCreate and released in onDestroy.
 */
package com.dravelor.recorder.ui.main;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ox.component.AppContextHolder;
import com.dravelor.recorder.R;
import com.dravelor.recorder.XActivity;
import com.dravelor.recorder.floatmenu.FloatBallController;
import com.dravelor.recorder.notification.RecordingNotifier;
import com.dravelor.recorder.record.RecordManager;
import com.dravelor.recorder.ui.main.video.FolderManagerWindow;
import com.dravelor.recorder.ui.settings.SettingsFragment;
import com.dravelor.recorder.ui.welcome.WelcomeActivity;
import com.dravelor.recorder.utils.FontUtils;
import com.dravelor.recorder.utils.OverlayPermissionHelper;
import com.dravelor.recorder.utils.StatusBarUtils;
import com.dravelor.recorder.utils.prefs.Preferences;
import com.dravelor.recorder.utils.prefs.UserPrefs;
import com.dravelor.recorder.utils.update.UpdateChecker;
import com.dravelor.recorder.utils.update.UpdateConfigLoader;
import com.dravelor.recorder.webShare.broadcast.NetWorkChangedReceiver;
import com.dravelor.recorder.webShare.manager.WebShareManager;
import com.dravelor.recorder.widget.rate.RateManager;
import com.dravelor.recorder.widget.tablayout.TabLayout;
import com.daltarel.wifiscan.function.wifi.WifiMonitor;

/**
 * The tab constants below are final fields set from literals, so they count as compile-time
 * constants and can serve as switch case labels in onPageSelected.
 */
public class MainActivity extends XActivity {
    @BindView(R.id.viewPager)
    ViewPager mViewPager;
    @BindView(R.id.tableLayout)
    TabLayout mTableLayout;
    @BindView(R.id.tv_title)
    TextView mTitleText;
    @BindView(R.id.tv_videos_num)
    TextView mNumText;
    private int currentTab;
    private String folderTitle;
    private int videoCount;
    private FolderManagerWindow folderPopup;

    private Fragment[] fragments;
    private RecordFragment recordFragment;
    private MainPagerAdapter pagerAdapter;
    private final int tabVideo = 0;
    private final int tabTools = 1;
    private final int tabSettings = 2;
    private final String toolsTitle = "Tools";
    private final String settingsTitle = "Settings";
    /**
     * Both icon arrays are indexed by tab position and need one entry for each of the three pages.
     */
    private int[] normalIcons = {R.drawable.ic_title_video_normal,
            R.drawable.ic_title_edit_normal, R.drawable.ic_title_setting_normal};
    private int[] selectedIcons = {R.drawable.ic_title_video_selected,
            R.drawable.ic_title_edit_selected, R.drawable.ic_title_setting_selected};

    private WifiManager wifiManager;
    NetWorkChangedReceiver wifiReceiver = new NetWorkChangedReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Binding must come before setupViews, which reads the bound TextViews, ViewPager and
        // TabLayout.
        ButterKnife.bind(this);

        // setupViews also sets folderTitle and recordFragment, which the video reload at the end
        // of onCreate depends on.
        setupViews();

        handleFloatWindowIntent();

        launchWelcomeIfNeeded();

        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The same receiver instance is shared with WebShareManager. onDestroy clears that
        // reference and then unregisters it.
        registerReceiver(wifiReceiver, filter);
        WebShareManager.getInstance().setNetworkReceiver(wifiReceiver);
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }

        checkRateApp();

        // The loader saves the update entry of the preload config; a saved newer version shows
        // the update dialog.
        UpdateConfigLoader.getInstance();
        new UpdateChecker(this).tryShowUpdate();

        // The reload runs only when RecordManager reports state 1. Folder groups are refreshed
        // only if at least one group exists.
        if (RecordManager.getState() == 1) {
            VideoLibrary videoLibrary = VideoLibrary.getInstance(AppContextHolder.getContext());
            videoLibrary.reloadVideos();
            if (videoLibrary.getAlbumGroups().size() != 0) {
                videoLibrary.reloadAlbums();

                // folderTitle here still holds the value from setupViews, so this compares the
                // library's all-videos title with the literal "All Videos".
                if (TextUtils.equals(folderTitle, "All Videos")) {
                    videoCount = videoLibrary.getAllVideos().size();
                } else {
                    if (recordFragment != null) {
                        int position = recordFragment.indexOfFolder(folderTitle);
                        if (position != -1) {
                            // A position of -1 means the folder was not found, and videoCount
                            // keeps its old value. Otherwise the album group list is read at
                            // position - 1, so a folder position of 3 counts group 2.
                            videoCount = videoLibrary.getAlbumGroups().get(position - 1).size();
                        }
                    }
                }

                // This only changes the header when currentTab is 0, which it is during onCreate
                // unless it was changed earlier.
                updateFolderTitle(folderTitle, videoCount);
            }
        }
    }

    /**
     * On the first run the floating ball is hidden before the welcome screen opens, so it does not
     * sit on top of the guide.
     */
    private void launchWelcomeIfNeeded() {
        if (UserPrefs.isFirstGuide()) {
            FloatBallController.getInstance().hideBall();
            startActivity(new Intent(this, WelcomeActivity.class));
        }
    }

    /**
     * The ball is shown only if the launching intent asks for it, no overlay permission is
     * missing, and the first-run guide is finished. The entry animation is turned off first.
     */
    private void handleFloatWindowIntent() {
        if (getIntent() != null && getIntent().getBooleanExtra("EXTRA_KEY_SHOW_FLOAT_WINDOW",
                false)) {
            if (!OverlayPermissionHelper.needsOverlayPermission(this)) {
                if (!UserPrefs.isFirstGuide()) {
                    Preferences.setFloatWindowAnimation(false);
                    FloatBallController.getInstance().show();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        WifiMonitor.getInstance().stopScan();
    }

    /**
     * Back goes through three cases in order: it first stops an active Wi-Fi scan, then does a
     * normal back if the float screen is gone, and otherwise moves the task to the background so
     * the activity stays alive.
     */
    @Override
    public void onBackPressed() {
        if (WifiMonitor.getInstance().isScanning()) {
            WifiMonitor.getInstance().stopScan();
        } else if (FloatBallController.getInstance().isFloatScreenGone()) {
            super.onBackPressed();
        } else {
            moveTaskToBack(true);
        }
    }

    private void setupViews() {
        folderTitle = VideoLibrary.getInstance(AppContextHolder.getContext()).getAllVideosTitle();
        FontUtils.applyBoldFonts(mTitleText, mNumText);

        StatusBarUtils.setupStatusBar(this);
        recordFragment = new RecordFragment();
        // The fragments are built once and kept in this array, so the adapter always returns these
        // same instances and recordFragment stays the one on screen.
        fragments = new Fragment[]{recordFragment, new ToolsFragment(), new SettingsFragment()};
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), this);
        mViewPager.setAdapter(pagerAdapter);
        mTableLayout.setupWithViewPager(mViewPager);
        for (int i = 0; i < mTableLayout.getTabCount(); i++) {
            mTableLayout.getTabAt(i).setCustomView(pagerAdapter.getTabView(i));
        }
        mTableLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ((ImageView) tab.getCustomView().findViewById(R.id.tab_img)).setImageResource(selectedIcons[tab.getPosition()]);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ((ImageView) tab.getCustomView().findViewById(R.id.tab_img)).setImageResource(normalIcons[tab.getPosition()]);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // currentTab is still 0 here, and the listener above was added after the tabs were set up,
        // so the first tab's selected icon is set by hand.
        TabLayout.Tab tab = mTableLayout.getTabAt(currentTab);
        ((ImageView) tab.getCustomView().findViewById(R.id.tab_img)).setImageResource(selectedIcons[tab.getPosition()]);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the video page shows the count, as " (n)". The other pages hide it with
                // INVISIBLE, so the header layout keeps its size.
                switch (position) {
                    case tabVideo:
                        mTitleText.setText(folderTitle);
                        mNumText.setText(" (" + videoCount + ")");
                        mNumText.setVisibility(View.VISIBLE);
                        break;
                    case tabTools:
                        mTitleText.setText(toolsTitle);
                        mNumText.setVisibility(View.INVISIBLE);
                        break;
                    case tabSettings:
                        mTitleText.setText(settingsTitle);
                        mNumText.setVisibility(View.INVISIBLE);
                        break;
                }
                // currentTab gates updateFolderTitle, setVideoCount and FolderSelect, so they only
                // act while the video page is current.
                currentTab = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    class MainPagerAdapter extends FragmentPagerAdapter {

        private Context context;

        public MainPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are kept alive; nothing is destroyed
        }

        @Override
        public int getCount() {
            // The count is fixed to match the three-element fragments array and the icon arrays.
            return 3;
        }

        public View getTabView(int position) {
            // The tab view starts with the unselected icon, and the tab listener swaps it when the
            // tab's selection changes.
            View view = LayoutInflater.from(context).inflate(R.layout.view_tab, null);
            ((ImageView) view.findViewById(R.id.tab_img)).setImageResource(normalIcons[position]);
            return view;
        }
    }

    /**
     * The network reference is cleared before the receiver is unregistered, so WebShareManager no
     * longer holds a receiver that is being released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        WebShareManager.getInstance().setNetworkReceiver(null);
        unregisterReceiver(wifiReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request codes 102 and 103, a denial of the first permission closes the activity. An
        // empty result array leaves it open.
        if (requestCode == 102 ||
                requestCode == 103) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The ball and notification are shown only if no ball is up, nothing is recording,
        // the overlay permission is granted and the guide is done.
        if (!FloatBallController.isShown() && !FloatBallController.getInstance().isRecording()) {
            if (!OverlayPermissionHelper.needsOverlayPermission(this)) {
                if (!UserPrefs.isFirstGuide()) {
                    RecordingNotifier.getInstance().show();
                    FloatBallController.getInstance().show();
                }
            }
        }
    }

    /**
     * The daily open counter goes up on every launch and is not reset here. If the saved
     * first-open time is from an earlier day, the callback-style rate dialog is shown only when
     * that day was yesterday, and the saved time is then moved to now. If it is from today, the
     * plain rate dialog is shown.
     */
    private void checkRateApp() {
        int openCount = UserPrefs.getOpenAppCountPerDay() + 1;
        UserPrefs.setOpenAppCountPerDay(openCount);
        if (!DateUtils.isToday(UserPrefs.getFirstInTime())) {
            if (isYesterday(UserPrefs.getFirstInTime())) {
                RateManager.showRateDialogWithCallback(this, true, null);
            }
            UserPrefs.setFirstInTime(System.currentTimeMillis());
        } else {
            RateManager.showRateDialog(this);
        }
    }

    /**
     * The stored time is moved forward one day, and normalize rolls an overflowing monthDay into
     * the next month or year, so the last day of a month becomes day 1 of the following month. The
     * result is then compared field by field with the current local date.
     */
    private boolean isYesterday(long firsttime) {
        Time sourceTime = new Time();
        sourceTime.set(firsttime);
        sourceTime.monthDay += 1;
        sourceTime.normalize(true);
        int tYear = sourceTime.year;
        int tMonth = sourceTime.month;
        int tDay = sourceTime.monthDay;

        sourceTime.set(System.currentTimeMillis());
        return tYear == sourceTime.year && tMonth == sourceTime.month && tDay == sourceTime.monthDay;
    }

    /**
     * When another page is current the call is ignored entirely, and neither folderTitle nor
     * videoCount is stored.
     */
    public void updateFolderTitle(String title, int count) {
        if (currentTab == 0) {
            folderTitle = title;
            videoCount = count;
            mTitleText.setText(folderTitle);
            mNumText.setText(" (" + videoCount + ")");
        }
    }

    /**
     * Returns the popup created most recently by FolderSelect or showAllVideosPopup. It is null
     * until one of them runs.
     */
    public FolderManagerWindow getFolderPopup() {
        return folderPopup;
    }

    @OnClick(R.id.lly_title)
    void FolderSelect(View view) {
        // Videos and albums are reloaded before the popup is built, so it lists the current
        // folders. The false flag is what sets it apart from showAllVideosPopup.
        if (currentTab == 0) {
            VideoLibrary videoLibrary = VideoLibrary.getInstance(AppContextHolder.getContext());
            videoLibrary.reloadVideos();
            videoLibrary.reloadAlbums();
            folderPopup = new FolderManagerWindow(this, videoLibrary.getAlbums(), recordFragment, false);
            folderPopup.showAtAnchor(mTitleText);
        }
    }

    /**
     * Unlike FolderSelect, this neither reloads the library nor checks the current tab. It passes
     * true and uses whatever albums are already loaded.
     */
    public void showAllVideosPopup() {
        folderPopup = new FolderManagerWindow(this,
                VideoLibrary.getInstance(AppContextHolder.getContext()).getAlbums(), recordFragment, true);
        folderPopup.showAtAnchor(mTitleText);
    }

    public int getVideoCount() {
        return videoCount;
    }

    /**
     * The count is always stored, but the header changes only on the video page. On another page
     * it shows the new value once onPageSelected returns to page 0.
     */
    public void setVideoCount(int cnt) {
        videoCount = cnt;
        if (currentTab == 0) {
            mNumText.setText(" (" + videoCount + ")");
        }
    }
}
