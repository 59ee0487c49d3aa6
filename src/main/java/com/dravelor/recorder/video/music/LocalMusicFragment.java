/*
 * Lists device audio files from MediaStore, newest modified first, in a RecyclerView. It also
 * relays taps to the host MusicListActivity. Tapping a row asks the activity to play or pause that
 * file. Tapping a row's child view returns the row's MusicBean as the pick. The activity calls
 * updatePlayingPath afterwards so the adapter can highlight the file that is playing, or clear the
 * highlight when given "".
 */
package com.dravelor.recorder.video.music;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dravelor.recorder.R;

import java.util.ArrayList;

public class LocalMusicFragment extends Fragment implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener {


    @BindView(R.id.list)
    RecyclerView mRv;
    Unbinder unbinder;

    private final String[] projection = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.SIZE
    };
    /**
     * MediaStore durations are in milliseconds, so this skips tracks shorter than one second.
     */
    private final String selection = MediaStore.Audio.Media.DURATION + ">=1000";


    private LocalMusicAdapter adapter;
    private MusicListActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MusicListActivity; any other host makes this cast throw.
        activity = (MusicListActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        final View contentView = inflater.inflate(R.layout.fragment_local_music, container, false);

        // Binding must come before setupRecyclerView, because mRv is assigned by the binding.
        unbinder = ButterKnife.bind(this, contentView);
        setupRecyclerView();
        // The query runs on the calling thread while the view is being created.
        loadLocalMusic();
        return contentView;
    }

    private void setupRecyclerView() {
        adapter = new LocalMusicAdapter();
        adapter.setOnItemClickListener((BaseQuickAdapter.OnItemClickListener) this);
        adapter.setOnItemChildClickListener((BaseQuickAdapter.OnItemChildClickListener) this);
        mRv.addItemDecoration(new SpaceItemDecoration(0));
        mRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRv.setAdapter(adapter);
    }

    private void loadLocalMusic() {
            queryLocalMusic();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }


    private void queryLocalMusic() {
        ArrayList<MusicBean> dataList = new ArrayList<>();
        ContentResolver resolver = getContext().getContentResolver();
        Cursor cursor = null;
        try {
            // Sorting by DATE_MODIFIED DESC puts the most recently changed files first.
            cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection, selection, null, MediaStore.Audio.Media.DATE_MODIFIED + " DESC");


            while (cursor.moveToNext()) {
                // Only path, display name and artist are read from each row into a MusicBean.
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                String author = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                MusicBean bean = new MusicBean(path, name, author);
                dataList.add(bean);
            }

            adapter.setNewData(dataList);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed whether the loop finished or threw.
            if (cursor != null) {
                cursor.close();
            }
        }

    }


    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Reads from the fragment's own adapter field; it is the same adapter the listener was set
        // on.
        MusicBean bean = (MusicBean) this.adapter.getItem(position);
        if (activity != null) {
            activity.togglePlayback(bean.getPath());
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        MusicBean bean = (MusicBean) this.adapter.getItem(position);
        if(activity != null) {
            // The activity puts the bean in its result and finishes.
            activity.returnSelectedMusic(bean);
        }

    }


    /**
     * Passing "" matches no path, so no row stays highlighted. Every row is redrawn.
     */
    public void updatePlayingPath(String path) {
        adapter.setSelectedPath(path);
        adapter.notifyDataSetChanged();
    }



}
