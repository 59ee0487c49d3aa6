/*
 * Keeps an in-memory index of the recorder's videos and of the album entries built from it, shared
 * through one lazily created instance. loadVideos queries each directory from listDirectories into
 * albumGroups and merges the groups into allVideos, sorted newest first. The directories come in a
 * fixed order: original, edited, game, then the existing user folders. loadAlbums then derives the
 * album list from those groups, so it must run after loadVideos. The scan methods ask the media
 * scanner to index one file, stamp its media row's datetaken with the current time, rebuild both
 * lists and post an EventBus event so listeners can refresh.
 */
package com.dravelor.recorder.ui.main;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.ox.component.AppContextHolder;
import com.ox.component.log.Logger;
import com.dravelor.recorder.bean.AlbumBean;
import com.dravelor.recorder.bean.VideoBean;
import com.dravelor.recorder.event.MessageEvent;
import com.dravelor.recorder.event.VideoListRefreshEvent;
import com.dravelor.recorder.event.VideoRemovedEvent;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.utils.VideoQueryUtils;
import com.dravelor.recorder.utils.prefs.Preferences;
import com.dravelor.recorder.utils.prefs.UserPrefs;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class VideoLibrary {
    private static VideoLibrary instance;
    private Context context;
    /**
     * Every video from all groups, newest first; loadVideos replaces it as a whole rather than
     * editing it in place.
     */
    private volatile ArrayList<VideoBean> allVideos;
    /**
     * Album entries for the UI: the fixed albums, then the existing user folders, then two action
     * entries.
     */
    private volatile ArrayList<AlbumBean> albums;
    private String allVideosTitle;
    private Handler handler;
    /**
     * One list per directory, in listDirectories order; indexes 0 to 2 are the original, edited
     * and game folders, and later indexes follow the user folders.
     */
    private volatile ArrayList<ArrayList<VideoBean>> albumGroups;


    /**
     * Orders by the date string parsed as a long, larger first, e.g. dates 200 and 100 sort as 200
     * then 100; a date that is not a number makes Long.parseLong throw.
     */
    Comparator<VideoBean> dateComparator = new Comparator<VideoBean>() {

        public int compare(VideoBean video1, VideoBean video2) {
            long date1 = Long.parseLong(video1.getDate());
            long date2 = Long.parseLong(video2.getDate());
            return date1 < date2 ? 1 : (date1 > date2 ? -1 : 0);
        }
    };

    public static final String ORIGINAL_DIR
            = RecordPaths.getOriginalDir();

    public static final String EDITED_DIR
            = RecordPaths.getEditedDir();

    public static final String GAME_DIR
            = RecordPaths.getGameDir();

    public VideoLibrary(Context context) {
        allVideosTitle = "All Videos";
        // new Handler() binds to the looper of the constructing thread, and that thread runs the
        // delayed reloads.
        handler = new Handler();
        this.context = context;
        // loadVideos must come first because loadAlbums reads allVideos and albumGroups for its
        // counts.
        loadVideos();
        loadAlbums();
    }


    /**
     * Synchronized on the class so only one instance is made; the context from the first call is
     * kept and later ones are ignored.
     */
    public static VideoLibrary getInstance(Context context) {
        synchronized (VideoLibrary.class) {
            if (instance == null) {
                instance = new VideoLibrary(context);
            }
            return instance;
        }
    }


    private void loadVideos() {
        long s = System.currentTimeMillis();
        // Both lists are built in locals and assigned to the volatile fields only when complete,
        // so readers of the fields never see a half-filled list from this method.
        ArrayList<ArrayList<VideoBean>> albumGroups = new ArrayList<>();
        ArrayList<VideoBean> allVideos = new ArrayList<>();

        for (String dir : listDirectories()) {
            albumGroups.add(VideoQueryUtils.queryVideosByPath(context, dir));
        }

        for (ArrayList<VideoBean> videos : albumGroups) {
            for (VideoBean video : videos) {
                allVideos.add(video);
            }
        }

        // Only the merged list is sorted; each group keeps the order returned by the query.
        Collections.sort(allVideos, dateComparator);
        this.albumGroups = albumGroups;
        this.allVideos = allVideos;

        long time = System.currentTimeMillis() - s;
        Logger.log("NeedTiem", "need time = " + time + "ms");

    }

    private void loadAlbums() {
        ArrayList<AlbumBean> albums = new ArrayList<>();

        // All Videos has an empty path and the total video count.
        AlbumBean album = new AlbumBean();
        album.setName("All Videos");
        album.setPath("");
        album.setType(0);
        album.setCount(allVideos.size());
        albums.add(album);

        album = new AlbumBean();
        album.setName("Original Videos");
        album.setPath(ORIGINAL_DIR);
        album.setCount(albumGroups.get(0).size());
        album.setType(0);
        albums.add(album);

        album = new AlbumBean();
        album.setName("Edited Videos");
        album.setPath(EDITED_DIR);
        album.setType(0);
        album.setCount(albumGroups.get(1).size());
        albums.add(album);

        album = new AlbumBean();
        album.setName("Game Videos");
        album.setPath(GAME_DIR);
        album.setType(0);
        album.setCount(albumGroups.get(2).size());
        albums.add(album);

        // Drop user folders that no longer exist before saving the list back
        String val = UserPrefs.getUserAddFolderNames();
        String validVal = "";
        if (!TextUtils.isEmpty(val)) {
            // Names are separated by '/', and split drops trailing empty parts, so 'trips/old/'
            // gives trips and old; if only trips still exists under ROOT_DIR, the saved value
            // becomes 'trips/'.
            String[] arr = val.split("/");
            for (int i = 0; i < arr.length; i++) {
                String dir = RecordPaths.ROOT_DIR + File.separator + arr[i];
                File f = new File(dir);
                if (f.exists()) {
                    validVal += arr[i]
                            + "/";
                }
            }
        }

        // Saved even when empty, which clears the stored names when none of the folders exist.
        UserPrefs.setUserAddFolderNames(validVal);
        if (!TextUtils.isEmpty(validVal)) {
            String[] arr = validVal.split("/");
            for (int i = 0; i < arr.length; i++) {
                String dir = RecordPaths.ROOT_DIR
                        + File.separator + arr[i];
                File f = new File(dir);
                if (f.exists()) {
                    AlbumBean temp = new AlbumBean();
                    temp.setName(arr[i]);
                    temp.setType(1);
                    temp.setPath(dir + File.separator);
                    // The count comes from albumGroups at 3 plus the folder's index in the saved
                    // names, relying on the group order built by listDirectories.
                    temp.setCount(albumGroups.get(3 + i).size());
                    albums.add(temp);
                }
            }
        }

        // New Album (type 2) and Manage Album (type 3) have no path or count and always close the
        // list.
        album = new AlbumBean();
        album.setName("New Album");
        album.setType(2);
        albums.add(album);

        album = new AlbumBean();
        album.setName("Manage Album");
        album.setType(3);
        albums.add(album);
        this.albums = albums;

    }


    //album dir, user dir

    private ArrayList<String> listDirectories() {
        // User folders get a trailing separator. For example, "trips" becomes ROOT_DIR + "/trips/".
        ArrayList<String> dirs = new ArrayList<>();
        // The fixed folders come first and in this order, which fixes albumGroups indexes 0, 1 and
        // 2.
        dirs.add(ORIGINAL_DIR);

        dirs.add(EDITED_DIR);

        dirs.add(GAME_DIR);

        // User folder names come from the same preference that loadAlbums reads; missing folders
        // are skipped here but not removed from the stored value.
        String val = UserPrefs.getUserAddFolderNames();

        if (!TextUtils.isEmpty(val)) {
            String[] arr = val.split("/");
            for (int i = 0; i < arr.length; i++) {
                String dir = RecordPaths.ROOT_DIR
                        + File.separator + arr[i];
                File f = new File(dir);
                if (f.exists()) {
                    dirs.add(dir + File.separator);
                }
            }
        }

        return dirs;
    }


    public ArrayList<ArrayList<VideoBean>> getAlbumGroups() {
        return albumGroups;
    }

    /**
     * Replaces the groups without touching allVideos or albums.
     */
    public void setAlbumGroups(ArrayList<ArrayList<VideoBean>> albumGroups) {
        this.albumGroups = albumGroups;
    }

    public ArrayList<VideoBean> getAllVideos() {
        return allVideos;
    }

    public ArrayList<AlbumBean> getAlbums() {
        return albums;
    }

    /**
     * Re-queries every directory; albums keep their old counts until reloadAlbums runs.
     */
    public void reloadVideos() {
        loadVideos();
    }

    public void reloadAlbums() {
        loadAlbums();
    }

    /**
     * Once the scanner reports the file, a NEW_VIDEO broadcast goes out with its uri and datetaken
     * is set to now. Any failure of that update is ignored, so the reload and the MessageEvent
     * carrying the scanned path still happen.
     */
    public void scanNewVideo(final String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext(),
                new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(final String s, Uri uri) {
                        AppContextHolder.getContext().sendBroadcast(new Intent(
                                "android.hardware.action.NEW_VIDEO", uri));
                        try {
                            ContentResolver cr = AppContextHolder.getContext().getContentResolver();
                            ContentValues values = new ContentValues();
                            values.put("datetaken",
                                    System.currentTimeMillis());
                            cr.update(uri, values, null, null);
                        } catch (Throwable t) {
                        }
                        // Videos reload before albums because album counts are read from the fresh
                        // groups.
                        VideoLibrary.this.reloadVideos();
                        VideoLibrary.this.reloadAlbums();
                        EventBus.getDefault().post(new MessageEvent(s));
                    }
                });
    }

    /**
     * Like scanNewVideo, except that the reload waits 3000 ms and ends by posting
     * VideoListRefreshEvent.
     */
    public void scanNewVideoDelayed(final String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext(),
                new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String s, Uri uri) {
                        AppContextHolder.getContext().sendBroadcast(new Intent(
                                "android.hardware.action.NEW_VIDEO", uri));
                        try {
                            ContentResolver cr = AppContextHolder.getContext()
                                    .getContentResolver();
                            ContentValues values = new ContentValues();
                            values.put("datetaken",
                                    System.currentTimeMillis());
                            cr.update(uri, values, null, null);
                        } catch (Throwable t) {
                        }
                        // Removing every pending message cancels any reload still waiting, so
                        // scans finishing within 3 seconds of each other lead to a single reload 3
                        // seconds after the last one.
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                VideoLibrary.this.reloadVideos();
                                VideoLibrary.this.reloadAlbums();

                                EventBus.getDefault().post(new VideoListRefreshEvent());
                            }
                        }, 3000);
                    }
                });
    }

    /**
     * Same scan, stamp and reload steps for a removed file, ending with a VideoRemovedEvent.
     */
    public void scanVideoRemoved(final String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext(),
                new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String s, Uri uri) {
                        AppContextHolder.getContext().sendBroadcast(new Intent(
                                "android.hardware.action.NEW_VIDEO", uri));
                        try {
                            ContentResolver cr = AppContextHolder.getContext().getContentResolver();
                            ContentValues values = new ContentValues();
                            values.put("datetaken",
                                    System.currentTimeMillis());
                            cr.update(uri, values, null, null);
                        } catch (Throwable t) {
                        }
                        VideoLibrary.this.reloadVideos();
                        VideoLibrary.this.reloadAlbums();

                        EventBus.getDefault().post(new VideoRemovedEvent());
                    }
                });
    }

    /**
     * Remembers the folder shown last in the global preferences.
     */
    public void saveCurrentFolder(String folder) {
        Preferences.getGlobal().setString("CURRENT_FOLDER", folder);
    }

    public String getAllVideosTitle() {
        return allVideosTitle;
    }

    /**
     * Only the stored title changes; the All Videos album entry keeps its fixed name.
     */
    public void setAllVideosTitle(String allVideosTitle) {
        this.allVideosTitle = allVideosTitle;
    }
}
