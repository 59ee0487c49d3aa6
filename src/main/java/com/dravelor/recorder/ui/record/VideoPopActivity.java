/*
 * A popup shown after a recording ends, with a frame of the video as its banner and actions to
 * preview, edit, delete, share or close. start() packs the path and the game flag into the Intent,
 * and loadIntentExtras reads them back in onCreate before the banner task uses the path. The
 * activity registers with EventBus in onCreate so that a delete made from the popup can close it,
 * and it unregisters in onDestroy, where the game flag decides whether the file is removed.
 * Preview and edit clear that flag before finishing so the next screen still finds the file.
 */
package com.dravelor.recorder.ui.record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ox.component.log.Logger;
import com.ox.component.utils.thread.ThreadPool;
import com.dravelor.recorder.R;
import com.dravelor.recorder.event.RecordDeleteEvent;
import com.dravelor.recorder.ui.dialog.DeleteDialogActivity;
import com.dravelor.recorder.utils.AsyncTask;
import com.dravelor.recorder.utils.DateFormatUtils;
import com.dravelor.recorder.utils.FontUtils;
import com.dravelor.recorder.utils.MediaTimeUtils;
import com.dravelor.recorder.utils.ScreenUtils;
import com.dravelor.recorder.video.VideoEditActivity;
import com.dravelor.recorder.video.VideoPreviewActivity;
import com.dravelor.recorder.widget.rate.RateManager;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoPopActivity extends Activity {

  @BindView(R.id.tv_success)
  TextView mSuccessText;
  @BindView(R.id.btn_close)
  ImageView btnClose;
  @BindView(R.id.preview_banner)
  ImageView previewBanner;
  @BindView(R.id.btn_edit)
  ImageView btnEdit;
  @BindView(R.id.btn_delete)
  ImageView btnDelete;
  @BindView(R.id.btn_share)
  ImageView btnShare;
  @BindView(R.id.btn_start)
  ImageView btnStart;
  @BindView(R.id.video_preview_container)
  RelativeLayout videoPreviewContainer;

  /**
   * When true, onDestroy deletes the file, so every way out of this screen other than preview or
   * edit discards the recording.
   */
  private boolean isGame;
  private String videoPath;
  @BindView(R.id.video_pop_root_view)
  LinearLayout videoPopRootView;

  /**
   * Uses the same keys start() writes. A missing flag reads as false, which keeps the file.
   */
  public void loadIntentExtras() {
    Intent intent = getIntent();
    videoPath = intent.getStringExtra("KEY_VIDEO_PATH");
    isGame = intent.getBooleanExtra("KEY_IS_GAME", false);
  }

  public static void start(Context context, String videoPath, boolean isGame) {
    Intent showSuccessIntent = new Intent(context, VideoPopActivity.class);
    showSuccessIntent.putExtra("KEY_VIDEO_PATH", videoPath);
    showSuccessIntent.putExtra("KEY_IS_GAME", isGame);
    // Required when the context isn't an Activity, since such a context has no task to start into.
    showSuccessIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(showSuccessIntent);
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Logger.d("timeLog", "activity onCreate *** " + DateFormatUtils.format(System.currentTimeMillis(),"yyyy-MM-dd hh:mm:ss SSS"));
    setContentView(R.layout.activity_video_pop);
    ButterKnife.bind(this);
    loadIntentExtras();
    loadBanner();
    // Registration lets onDialogDismiss receive RecordDeleteEvent; onDestroy undoes it.
    EventBus.getDefault().register(this);


  }

  @Override
  protected void onResume() {
    super.onResume();
    // Runs on every resume, not only after the first creation.
    showRateDialog();
  }

  private void showRateDialog() {
    RateManager.showRateDialog(this);
  }

  private void loadBanner() {
    // The path is passed as a parameter, but loadBitmap reads the videoPath field, so
    // loadIntentExtras must run first, as onCreate orders it.
    new LoadBannerTask().executeOnExecutor(AsyncTask.EXECUTOR, videoPath);
    FontUtils.applyRegularFont(mSuccessText);
  }

  /**
   * The activity only receives touches that no child view consumed, so tapping outside the buttons
   * closes the popup.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    finish();
    return true;
  }

  /**
   * Handles clicks on the buttons and on the preview banner.
   *
   * @param view view
   */
  @OnClick({R.id.btn_share, R.id.btn_delete, R.id.btn_edit, R.id.btn_close, R.id.btn_start, R.id.preview_banner})
  public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.preview_banner:
      case R.id.btn_start:
        VideoPreviewActivity.start(this, videoPath);
        // Cleared before finish so onDestroy keeps the file the preview screen opens.
        isGame = false;
        finish();
        break;
      case R.id.btn_close:
        finish();
        break;
      case R.id.btn_edit:
        VideoEditActivity.startEditor(this, videoPath);
        // Same as preview: keeps the file for the editor.
        isGame = false;
        finish();
        break;
      case R.id.btn_delete:
        // The popup stays open here. The RecordDeleteEvent handled in onDialogDismiss closes it
        // once the delete has happened.
        DeleteDialogActivity.startFromRecord(this, videoPath, true);
        break;
      case R.id.btn_share:
        ShareDialog dialog = new ShareDialog(this, videoPath);
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.width = ScreenUtils.getScreenWidth(this); // 宽度设置为全屏
        dialogWindow.setAttributes(p);
        // A light 0.2 dim behind the full-width share sheet.
        dialog.getWindow().setDimAmount(0.2f);
        break;
      default:
        break;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
    if (isGame) {
      // The file check and deletion run on the thread pool; the runnable reads videoPath when it
      // runs.
      ThreadPool.execute(new Runnable() {
        @Override
        public void run() {
          Logger.i("deleteLog", "is deleting a game file from video dir");
          File file = new File(videoPath);
          if (file != null && file.exists()) {
            file.delete();
          }
        }
      });
    }
  }

  /**
   * The delete dialog posts this after deleting the recording from this popup.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onDialogDismiss(RecordDeleteEvent event) {
    finish();
  }

  class LoadBannerTask extends AsyncTask {

    @Override
    protected Object doInBackground(Object[] params) {
      return loadBitmap(params);
    }

    @Override
    protected void onPostExecute(Object o) {
      showBanner((Bitmap) o);
    }

    protected Bitmap loadBitmap(Object[] params) {
      // Up to five attempts: one now, one after 600 ms, then at most three more 200 ms apart. If
      // every attempt returns null, 1200 ms of sleep passes and null is returned. An interrupt
      // stops the retries and returns the last result.
      Bitmap bitmap = MediaTimeUtils.getVideoFrame(videoPath);
      if (null == bitmap) {
        try {
          Thread.sleep(600);
          bitmap = MediaTimeUtils.getVideoFrame(videoPath);
          for (int timeCount = 0; timeCount < 3 && bitmap == null; timeCount++) {
            if (bitmap == null) {
              Thread.sleep(200);
              bitmap = MediaTimeUtils.getVideoFrame(videoPath);
            }
          }
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
      return bitmap;
    }

    protected void showBanner(Bitmap bitmap) {
      // A null bitmap after all failed attempts leaves the banner with no image.
      previewBanner.setImageBitmap(bitmap);
    }
  }
}
