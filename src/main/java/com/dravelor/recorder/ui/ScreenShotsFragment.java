/*
 * Shows the PNG files of the screenshot folder in a three-column grid, with a date header item
 * placed before each run of files from the same calendar day. The fragment is registered with
 * EventBus between onAttach and onDetach; onCreateView binds views, builds the adapter and scans
 * the folder once, and onMessageEvent later inserts single new files near the top without
 * rescanning. Header items carry only a date string and file items only a path, and the event
 * handler relies on the adapter's first item being a header.
 */
package com.dravelor.recorder.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dravelor.recorder.adapter.PhotoAdapter;
import com.dravelor.recorder.R;
import com.dravelor.recorder.bean.PhotoItem;
import com.dravelor.recorder.event.ValueEvent;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.utils.DateFormatUtils;
import com.dravelor.recorder.utils.file.FileTimeComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScreenShotsFragment extends Fragment {

    @BindView(R.id.photo_list)
    RecyclerView mPhotoList;
    @BindView(R.id.photo_empty_list)
    LinearLayout mPhotoEmptyList;

    /**
     * Holds both header and file items; created in setupList, so it must exist before loadPhotos
     * runs or any event arrives.
     */
    private PhotoAdapter photoAdapter;
    Unbinder unbinder;

    /**
     * Day key of the last file placed during a scan, used to decide when a new header is needed.
     */
    private int lastDay;
    private String saveDir;

    public ScreenShotsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scree_shots, container, false);
        // Kept so onDestroyView can release the bound view references.
        unbinder = ButterKnife.bind(this, view);

        setupList();
        loadData();
        return view;
    }


    private void loadData() {
        loadPhotos();
    }

    private void setupList() {
        photoAdapter = new PhotoAdapter();
        mPhotoList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mPhotoList.setAdapter(photoAdapter);
    }

    private void loadPhotos() {
        List<PhotoItem> photoItems = new ArrayList<>();
        saveDir = RecordPaths.getScreenshotDir();
        // With no screenshot folder the adapter is left as it is and no list is set.
        if (saveDir == null) {
            return;
        }
        File file = new File(saveDir);
        File[] files = file.listFiles();
        if (files != null) {
            List<File> recordFiles = Arrays.asList(files);
            // Sorted in place; headers follow whatever order FileTimeComparator gives.
            Collections.sort(recordFiles, new FileTimeComparator());
            Calendar calendar = Calendar.getInstance();
            lastDay = 0;
            for (File child : recordFiles) {
                if (child.isFile()) {

                    String name = child.getName();
                    // With no dot, lastIndexOf gives -1 and the whole name becomes the extension;
                    // the check below is case-sensitive, so "shot.PNG" is skipped.
                    String extension = name.substring(name.lastIndexOf(".") + 1);
                    String pngExtension = "png";

                    if (!TextUtils.equals(extension, pngExtension)) {
                        continue;
                    }
                    String path = child.getAbsolutePath();
                    long date = child.lastModified();
                    calendar.setTimeInMillis(date);
                    // The full date (year, month and day) is compared with the previous file.
                    // lastDay starts each load at 0, which no real day equals, so the first file
                    // always gets a header.
                    int currentDay = calendar.get(Calendar.YEAR) * 10000
                            + calendar.get(Calendar.MONTH) * 100
                            + calendar.get(Calendar.DAY_OF_MONTH);
                    // Month is zero-based and below 12 and day is below 32, so month*100 + day
                    // stays under 10000 and each calendar day gets its own key.
                    if (currentDay != lastDay) {
                        lastDay = currentDay;
                        String time = DateFormatUtils.format(date, "yyyy/MM/dd");
                        PhotoItem photoItem = new PhotoItem(null, time);
                        photoItems.add(photoItem);
                    }
                    PhotoItem photoItem = new PhotoItem(path, null);
                    photoItems.add(photoItem);
                }
            }
            // The whole list is replaced only when the folder could be listed.
            photoAdapter.setNewData(photoItems);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ValueEvent event) {
        // The event value is taken as a file path; its modification time decides which day header
        // it belongs under.
        String path = event.getValue();
        long date = new File(path).lastModified();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        if (photoAdapter.getItemCount() > 0) {

            PhotoItem firstPhoto = (PhotoItem) photoAdapter.getItem(0);
            String firstTime = firstPhoto.getDate();
            String currentTime = DateFormatUtils.format(date, "yyyy/MM/dd");
            // A date different from the top header means a new day: the file is inserted at 0,
            // then the header at 0, which pushes the file to index 1 below it.
            if (!firstTime.equals(currentTime)) {
                PhotoItem photoItem = new PhotoItem(path, null);
                photoAdapter.addData(0, photoItem);
                PhotoItem itemTime = new PhotoItem(null, currentTime);
                photoAdapter.addData(0, itemTime);
            } else {
                PhotoItem photoItem = new PhotoItem(path, null);
                // Same day as the top header, so the file goes directly under it at index 1.
                photoAdapter.addData(1, photoItem);
            }
        } else {
            // Empty list: header and file are added the same way, with the header ending up first.
            String currentTime = DateFormatUtils.format(date, "yyyy/MM/dd");
            PhotoItem photoItem = new PhotoItem(path, null);
            photoAdapter.addData(0, photoItem);
            PhotoItem itemTime = new PhotoItem(null, currentTime);
            photoAdapter.addData(0, itemTime);
        }

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
