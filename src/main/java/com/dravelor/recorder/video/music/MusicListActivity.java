/*
 * Hosts LocalMusicFragment and plays previews of tapped tracks through one MediaPlayer, created
 * lazily. It returns the chosen MusicBean as the activity result under "KEY_SELECT_ITEM_INFO".
 * playingPath holds the loaded file. Each change is pushed to the fragment with updatePlayingPath,
 * where "" clears the highlight. The player is stopped in onStop and released in onDestroy.
 */
package com.dravelor.recorder.video.music;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.XActivity;
import com.dravelor.recorder.analytics.StatReporter;
import com.dravelor.recorder.utils.StatusBarUtils;

import java.io.IOException;

public class MusicListActivity extends XActivity implements MediaPlayer.OnCompletionListener {


    public String playingPath;
    private MediaPlayer mediaPlayer;
    private boolean isPreparing;
    private LocalMusicFragment localMusicFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setupStatusBar(this);
        setContentView(R.layout.activity_music_list);

        // The fragment comes from the layout, so it can only be found after setContentView.
        localMusicFragment = (LocalMusicFragment) getFragmentHelper().findFragmentById(R.id.local_music);

        View tvSave = findViewById(R.id.tv_save);
        tvSave.setVisibility(View.GONE);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.on_device);
        View ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatReporter.report("video_edit", "video_edit_music_list", " musicadd_back");
                finish();
            }
        });

        StatReporter.report("video_edit", "video_edit_music_list", "musicadd_in");
    }

    public void returnSelectedMusic(MusicBean bean) {
        StatReporter.report("video_edit", "video_edit_music_list", "musicadd_save");

        Intent data = new Intent();
        data.putExtra("KEY_SELECT_ITEM_INFO", bean);
        setResult(Activity.RESULT_OK, data);
        finish();
    }


    /**
     * Tapping the loaded path pauses or resumes it. Any other path resets the player and prepares
     * it synchronously. isPreparing makes a call that overlaps an unfinished one return at once.
     */
    public synchronized void togglePlayback(final String path) {

        if (isPreparing) {
            return;
        }
        isPreparing = true;

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
        }
        if (path.equals(playingPath)) {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    localMusicFragment.updatePlayingPath("");
                } else {
                    mediaPlayer.start();
                    localMusicFragment.updatePlayingPath(playingPath);
                }
            }
        } else {

            // reset puts the player back to idle, which is needed before a new data source can be
            // set.
            mediaPlayer.reset();
            try {
                mediaPlayer.setDataSource(path);
                // prepare blocks until the file is ready, so start can follow immediately.
                mediaPlayer.prepare();
                mediaPlayer.start();
                playingPath = path;
                localMusicFragment.updatePlayingPath(playingPath);
            } catch (IOException e) {
                e.printStackTrace();
                // Clearing playingPath makes the next tap on this path retry through the reset
                // branch.
                playingPath = null;
                localMusicFragment.updatePlayingPath("");
            }
        }
        isPreparing = false;
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            // A stopped player cannot simply resume, so clearing playingPath sends the next tap
            // through reset and prepare.
            playingPath = null;
            localMusicFragment.updatePlayingPath("");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        // After playback ends, the next tap on the same track reloads it from the start through
        // the reset branch.
        playingPath = null;
        localMusicFragment.updatePlayingPath("");
    }
}
