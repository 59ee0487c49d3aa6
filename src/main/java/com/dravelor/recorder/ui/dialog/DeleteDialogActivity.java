/*
 * Shows a confirmation dialog, as an activity, for deleting one file given by path. Each of the
 * three static starters puts the path and optional flags into the launching intent. On confirm,
 * the click handler reads them back, deletes the matching media-store row and then the file,
 * closes the dialog and posts EventBus events so other screens can react. Cancel only closes it.
 * Which flags were set decides which events are posted.
 */
package com.dravelor.recorder.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ox.component.log.Logger;
import com.dravelor.recorder.R;
import com.dravelor.recorder.event.DeleteCompleteEvent;
import com.dravelor.recorder.event.OverlayEvent;
import com.dravelor.recorder.event.RecordDeleteEvent;
import com.dravelor.recorder.event.TitleEvent;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class DeleteDialogActivity extends Activity
{

    /**
     * Launches with only the path, so on confirm fromRecord defaults to false and needFinish to
     * true: RecordDeleteEvent is skipped but OverlayEvent is posted.
     */
    public static void start(Context context, String path)
    {
        Intent intent = new Intent(context, DeleteDialogActivity.class);
        intent.putExtra("extra_file_path", path);
        // Android refuses to start an activity from a non-Activity context, such as a service,
        // unless FLAG_ACTIVITY_NEW_TASK is set.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The flag is stored as from_record, and true adds a RecordDeleteEvent after deletion;
     * extra_need_finish is not set here, so OverlayEvent is still posted.
     */
    public static void startFromRecord(Context context, String path, boolean from)
    {
        Intent intent = new Intent(context, DeleteDialogActivity.class);
        intent.putExtra("extra_file_path", path);
        intent.putExtra("from_record", from);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Here the flag goes into extra_need_finish, so passing false suppresses OverlayEvent;
     * from_record is absent, so RecordDeleteEvent is not posted for this launch.
     */
    public static void startAtPosition(Context context, String path, int position, boolean from)
    {
        Intent intent = new Intent(context, DeleteDialogActivity.class);
        intent.putExtra("extra_file_path", path);
        intent.putExtra("extra_video_position", position);
        intent.putExtra("extra_need_finish", from);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @BindView(R.id.tv_title)
    TextView mTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.window_delete_folder);
        // Must follow setContentView, because the views are looked up in the inflated layout; it
        // fills mTitleView and wires both buttons to onViewClicked.
        ButterKnife.bind(this);
        mTitleView.setText("Delete This Video ?");
    }

    @OnClick({R.id.tv_cancel, R.id.tv_confirm})
    public void onViewClicked(View view)
    {
        switch (view.getId())
        {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_confirm:
                Intent intent = getIntent();
                String path = intent.getStringExtra("extra_file_path");
                boolean fromRecord = intent.getBooleanExtra("from_record", false);
                intent.getIntExtra("extra_video_position", 0);
                // Defaults to true, so callers that never set this extra still get OverlayEvent.
                boolean needFinish = intent.getBooleanExtra("extra_need_finish", true);
                // Requires the path extra, since new File(null) throws NullPointerException.
                File file = new File(path);
                // Rows are matched by absolute path in the DATA column of the files table, which
                // holds the photos that PhotoActivity deletes as well as the videos. The file is removed from
                // disk only when at least one row was deleted; otherwise it stays and only an
                // error is logged.
                if (getContentResolver().delete(MediaStore.Files.getContentUri("external"), MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}) > 0)
                {

                    file.delete();
                } else
                {
                    Logger.e("DeleteFailed", "删除文件失败");
                }
                // finish() only schedules closing, so the events below are still posted in this
                // order whether or not the delete succeeded.
                finish();
                if (fromRecord){
                    EventBus.getDefault().post(new RecordDeleteEvent());
                }
                if (needFinish){
                    EventBus.getDefault().post(new OverlayEvent());
                }
                EventBus.getDefault().post(new TitleEvent(path));
                EventBus.getDefault().post(new DeleteCompleteEvent());

                break;
        }
    }
}
