/*
 * Shows the result screen after an edited video is saved: a thumbnail with its duration, up to
 * seven share buttons filled from ShareUtils, a further share option, a continue button and a
 * back-to-editor button. It registers with EventBus in onCreate, unregisters in onDestroy and
 * closes itself when a PreviewSaveEvent arrives. Each share tap hands the file to the chosen app,
 * then reports the share type and a duration bucket through trackShare.
 */
package com.dravelor.recorder.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravelor.recorder.R;
import com.dravelor.recorder.XActivity;
import com.dravelor.recorder.analytics.StatReporter;
import com.dravelor.recorder.event.PreviewSaveEvent;
import com.dravelor.recorder.event.VideoEditSuccessEvent;
import com.dravelor.recorder.ui.gallery.GalleryStub;
import com.dravelor.recorder.utils.FontUtils;
import com.dravelor.recorder.utils.MediaTimeUtils;
import com.dravelor.recorder.utils.ShareUtils;
import com.dravelor.recorder.utils.StatusBarUtils;
import com.dravelor.recorder.widget.rate.RateManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoEditSuccessActivity extends XActivity {

    private static final String EXTRA_PATH = "VIDEO_PATH";
    @BindView(R.id.video_thumb_view)
    ImageView mVideoThumbView;
    @BindView(R.id.share_app1)
    LinearLayout mShareApp1;
    @BindView(R.id.share_app2)
    LinearLayout mShareApp2;
    @BindView(R.id.share_app3)
    LinearLayout mShareApp3;
    @BindView(R.id.share_app4)
    LinearLayout mShareApp4;
    @BindView(R.id.share_app5)
    LinearLayout mShareApp5;
    @BindView(R.id.share_app6)
    LinearLayout mShareApp6;
    @BindView(R.id.share_app7)
    LinearLayout mShareApp7;
    @BindView(R.id.share_app1_icon)
    ImageView mShareAppIcon1;
    @BindView(R.id.share_app2_icon)
    ImageView mShareAppIcon2;
    @BindView(R.id.share_app3_icon)
    ImageView mShareAppIcon3;
    @BindView(R.id.share_app4_icon)
    ImageView mShareAppIcon4;
    @BindView(R.id.share_app5_icon)
    ImageView mShareAppIcon5;
    @BindView(R.id.share_app6_icon)
    ImageView mShareAppIcon6;
    @BindView(R.id.share_app7_icon)
    ImageView mShareAppIcon7;
    @BindView(R.id.video_duration)
    TextView mVideoDuration;
    @BindView(R.id.btn_continue)
    Button mBtnContinue;
    @BindView(R.id.tv_share_title)
    TextView mTvShareTitle;
    @BindView(R.id.tv_title)
    TextView mTitleName;
    @BindView(R.id.share_content_line_1)
    LinearLayout shareContentLine1;
    private String videoPath;

    /**
     * Both lists are read by the same index: icon i is shown on button i+1, and name i is the
     * package used when that button is tapped.
     */
    private ArrayList<String> shareNames = new ArrayList<>();
    private ArrayList<Drawable> shareIcons = new ArrayList<>();

    public static void start(Context context, String path) {
        Intent starter = new Intent(context, VideoEditSuccessActivity.class);
        starter.putExtra(EXTRA_PATH, path);
        context.startActivity(starter);
    }

    private void readVideoPath() {
        videoPath = getIntent().getStringExtra(EXTRA_PATH);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setupStatusBar(this);
        setContentView(R.layout.video_edit_result);
        ButterKnife.bind(this);
        // Registration lasts until onDestroy. While registered, a PreviewSaveEvent closes this
        // screen.
        EventBus.getDefault().register(this);
        // The path must be read before setupViews, which uses it to load the duration and the
        // thumbnail frame.
        readVideoPath();
        setupViews();
        StatReporter.report("video_edit", "video_edit_share", " editshare_in");
    }

    private void setupViews() {
        mTitleName.setText(R.string.video_saved);
        setupShareButtons();
        FontUtils.applyRegularFonts(mTitleName, mTvShareTitle, mBtnContinue);

        String duration = MediaTimeUtils.formatMinSec(MediaTimeUtils.getDurationMillis(videoPath));
        mVideoDuration.setText(duration);
        mVideoThumbView.setImageBitmap(MediaTimeUtils.getVideoFrame(videoPath));
        findViewById(R.id.tv_save).setVisibility(View.GONE);

        RateManager.showRateDialog(this);
    }

    private void setupShareButtons() {
        ShareUtils.collectShareAppIcons(this, shareIcons, shareNames);
        int totalShareAppCount = shareIcons.size();

        // Every slot starts unclickable, and only slots with a collected app are switched on. With
        // three apps, buttons 1 to 3 get icons and clicks, while 4 to 7 stay inert.
        mShareApp1.setClickable(false);
        mShareApp2.setClickable(false);
        mShareApp3.setClickable(false);
        mShareApp4.setClickable(false);
        mShareApp5.setClickable(false);
        mShareApp6.setClickable(false);
        mShareApp7.setClickable(false);

        if (totalShareAppCount > 0) {
            mShareAppIcon1.setImageDrawable(shareIcons.get(0));
            mShareApp1.setClickable(true);
        }
        if (totalShareAppCount > 1) {
            mShareAppIcon2.setImageDrawable(shareIcons.get(1));
            mShareApp2.setClickable(true);
        }
        if (totalShareAppCount > 2) {
            mShareAppIcon3.setImageDrawable(shareIcons.get(2));
            mShareApp3.setClickable(true);
        }
        if (totalShareAppCount > 3) {
            mShareAppIcon4.setImageDrawable(shareIcons.get(3));
            mShareApp4.setClickable(true);
        }
        if (totalShareAppCount > 4) {
            mShareAppIcon5.setImageDrawable(shareIcons.get(4));
            mShareApp5.setClickable(true);
        }
        if (totalShareAppCount > 5) {
            mShareAppIcon6.setImageDrawable(shareIcons.get(5));
            mShareApp6.setClickable(true);
        }
        if (totalShareAppCount > 6) {
            mShareAppIcon7.setImageDrawable(shareIcons.get(6));
            mShareApp7.setClickable(true);
        }
    }

    @OnClick(R.id.video_card)
    public void onPlayVideoClick() {
        VideoPreviewActivity.start(this, videoPath);
    }

    @OnClick(R.id.btn_continue)
    public void onContinueClick() {
        // The video list shows the new video, the gallery closes on its own event; then this
        // screen closes.
        EventBus.getDefault().post(new VideoEditSuccessEvent());
        EventBus.getDefault().post(new GalleryStub());
        finish();
    }

    @OnClick(R.id.iv_back)
    public void onBackClick() {
        // Going back reopens the editor on the same file and closes this result screen.
        VideoEditActivity.startEditor(this, videoPath);
        finish();
    }

    @OnClick({2131755537, 2131755539, 2131755541, 2131755543, 2131755545, 2131755547, 2131755551})
    public void onShareClick(View view) {
        String share_type = null;
        switch (view.getId()) {
            case R.id.share_app1:
                // Indexing into shareNames relies on setupShareButtons leaving a slot unclickable
                // when no name exists at its index.
                share_type = shareNames.get(0);
                ShareUtils.shareFileToPackage(this, shareNames.get(0), videoPath);
                break;
            case R.id.share_app2:
                share_type = shareNames.get(1);
                ShareUtils.shareFileToPackage(this, shareNames.get(1), videoPath);
                break;
            case R.id.share_app3:
                share_type = shareNames.get(2);
                ShareUtils.shareFileToPackage(this, shareNames.get(2), videoPath);
                break;
            case R.id.share_app4:
                share_type = shareNames.get(3);
                ShareUtils.shareFileToPackage(this, shareNames.get(3), videoPath);
                break;
            case R.id.share_app5:
                share_type = shareNames.get(4);
                ShareUtils.shareFileToPackage(this, shareNames.get(4), videoPath);
                break;
            case R.id.share_app6:
                share_type = shareNames.get(5);
                ShareUtils.shareFileToPackage(this, shareNames.get(5), videoPath);
                break;
            case R.id.share_app7:
                share_type = shareNames.get(6);
                ShareUtils.shareFileToPackage(this, shareNames.get(6), videoPath);
                break;
            case R.id.share_app_more:
                share_type = "click_more";
                ShareUtils.shareFile(this, videoPath, "video/*");
                break;
            default:
                break;
        }
        // The duration is read from the file again here, so the reported bucket always matches the
        // shared file.
        trackShare(share_type, MediaTimeUtils.getDurationMillis(videoPath));
    }

    /**
     * POSTING delivers the event on the poster's thread, which is the preview screen's save click
     * handler, so finish runs there.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onPreviewSaveEvent(PreviewSaveEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Buckets by duration: up to 60000 ms gives "<=1m", up to 600000 ms gives "1-10m", and anything
     * longer gives ">10m". For example, a 30000 ms video shared as "click_more" reports
     * "click_more/<=1m".
     */
    public void trackShare(String share_type, long durationMillis) {
        StatReporter.report("video_edit", " editshare_share", share_type + "/" + (
                (durationMillis <= 60000) ? "<=1m" : (
                        (durationMillis <= 600000) ? "1-10m" : ">10m")
        ));
    }
}
