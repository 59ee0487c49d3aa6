/*
 * Drives the first tab of MainActivity as a user would, clicking rows, popups and dialogs, and
 * checks the video list, albums and per-video actions against the files on disk, the MediaStore
 * rows and the folder-name preference. setUp gives every test the same start: an emptied recording
 * root, cleared album preferences, a fresh VideoLibrary singleton and two videos in the original
 * folder. Each test then calls launch to build the activity. Helpers lay out the RecyclerViews so
 * rows exist, click through the main looper because ButterKnife debounces clicks, and read the
 * newest popup the application has shown.
 */
package com.dravelor.recorder.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.TestMediaStore;
import com.dravelor.recorder.bean.AlbumBean;
import com.dravelor.recorder.bean.LinkBean;
import com.dravelor.recorder.bean.VideoBean;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.ui.main.video.AddFolderWindow;
import com.dravelor.recorder.ui.main.video.RenameVideoWindow;
import com.dravelor.recorder.ui.record.ShareDialog;
import com.dravelor.recorder.utils.prefs.UserPrefs;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.Before;
import org.junit.Test;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;
import java.lang.reflect.Field;
import java.util.List;

/**
 * The video list, albums and video actions, driven from MainActivity's first tab as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoLibraryJobsTest {
    private Application app;
    /**
     * Path of older.mp4, the video with the earlier date (100), which sorts second.
     */
    private String older;
    /**
     * Path of newer.mp4, the video with date 200 and time 01:05, which sorts first.
     */
    private String newer;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // RecordPaths.ROOT_DIR is fixed by the first test of the run; the storage root follows it.
        ShadowEnvironment.setExternalStorageDirectory(new File(RecordPaths.ROOT_DIR).getParentFile().toPath());
        // Files from an earlier test would otherwise show up as extra videos or albums.
        deleteAll(new File(RecordPaths.ROOT_DIR));
        UserPrefs.setFirstGuide(false);
        UserPrefs.setUserAddFolderNames("");
        // VideoLibrary keeps a static instance, so it is set back to null; otherwise it would
        // outlive the test and keep an earlier test's application and data.
        Field instance = VideoLibrary.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        TestMediaStore.install();
        // The last argument comes back as the video's date ("100" here and "200" for newer.mp4),
        // and the list sorts by it, newest first.
        older = TestMediaStore.addVideo(RecordPaths.getOriginalDir(), "older.mp4", 4000, 100);
        newer = TestMediaStore.addVideo(RecordPaths.getOriginalDir(), "newer.mp4", 65000, 200);
    }

    private static void deleteAll(File file) {
        // listFiles returns null for a plain file or a missing path, so the recursion stops there
        // and just deletes.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    private void launch() {
        // ButterKnife turns its clicks back on with a post that an earlier test may have ended
        // before it ran
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // the share provider caches the paths of an earlier test's application
        ReflectionHelpers.<Map<?, ?>>getStaticField(com.yanzhenjie.permission.FileProvider.class, "sCache").clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The looper is idled so the video list, which is loaded after setup, is present before a
        // test reads it.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.rv);
    }

    private static View row(RecyclerView rv, int position) {
        // Measuring and laying out at 1080x4000 makes the RecyclerView create view holders.
        // Without a layout, findViewHolderForAdapterPosition returns null and itemView would
        // throw.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** ButterKnife drops a click until the main looper has run after the previous one. */
    private static void click(View view) {
        view.performClick();
        idle();
    }

    private static PopupWindow latestPopup() {
        // The popup is taken from the application's shadow, so it is the last one shown by any
        // window, including popups opened from another popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private RecyclerView openAlbumPanel() {
        // Clicking the header title opens the album panel as a popup whose content holds the
        // folder list.
        click(activity.findViewById(R.id.lly_title));
        return latestPopup().getContentView().findViewById(R.id.list_folder);
    }

    /**
     * Returns the album's index in the panel's adapter data, or -1 when no album has that name;
     * every item is cast to AlbumBean.
     */
    private static int albumPosition(RecyclerView panel, String name) {
        List<?> albums = ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) panel.getAdapter()).getData();
        for (int i = 0; i < albums.size(); i++) {
            if (name.equals(((AlbumBean) albums.get(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    private static String data(String column, String path) {
        // Looks up the row whose DATA equals path and returns one column as a string, or null when
        // no row matches.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{column}, MediaStore.Video.Media.DATA + "=?", new String[]{path}, null);
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return value;
    }

    @Test
    public void listShowsTheAlbumVideosStorageAndEmptyView() {
        launch();
        List<?> items = ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list().getAdapter()).getData();
        // Three items: the two videos plus a trailing LinkBean, which the header count " (2)"
        // below does not include.
        assertEquals(3, items.size());
        assertEquals(newer, ((VideoBean) items.get(0)).getPath());
        assertEquals(older, ((VideoBean) items.get(1)).getPath());
        assertTrue(items.get(2) instanceof LinkBean);
        View first = row(list(), 0);
        assertEquals("newer.mp4", ((TextView) first.findViewById(R.id.tv_video_name)).getText().toString());
        // 01:05 matches the 65000 given for newer.mp4 read as milliseconds: 65 seconds is one
        // minute five.
        assertEquals("01:05", ((TextView) first.findViewById(R.id.tv_video_time)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.tv_sdcard_info)).getText().toString().contains(" available/"));
        assertEquals(" (2)", ((TextView) activity.findViewById(R.id.tv_videos_num)).getText().toString());

        RecyclerView panel = openAlbumPanel();
        // Game Videos has no files, so choosing it shows its name as the title and the empty view.
        click(row(panel, albumPosition(panel, "Game Videos")));
        idle();
        assertEquals("Game Videos", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lly_no_videos).getVisibility());
    }

    @Test
    public void albumsAreCreatedRenamedAndDeletedOnDiskAndInThePreference() {
        launch();
        RecyclerView panel = openAlbumPanel();
        click(row(panel, albumPosition(panel, "New Album")));
        PopupWindow add = latestPopup();
        assertTrue(add instanceof AddFolderWindow);
        ((EditText) add.getContentView().findViewById(R.id.edit_folder_name)).setText("Trips");
        click(add.getContentView().findViewById(R.id.tv_confirm));
        idle();
        assertTrue(new File(RecordPaths.ROOT_DIR, "Trips").isDirectory());
        // The preference stores each added album name followed by a slash, so one album "Trips" is
        // saved as "Trips/".
        assertEquals("Trips/", UserPrefs.getUserAddFolderNames());
        int trips = albumPosition(panel, "Trips");
        // The new album is not at position 0, which already holds another album, so trips is
        // greater than 0.
        assertTrue(trips > 0);

        // Manage Album switches the panel to manage mode, where clicking an album row opens the
        // rename popup instead of opening the album.
        click(row(panel, albumPosition(panel, "Manage Album")));
        idle();
        click(row(panel, trips));
        PopupWindow rename = latestPopup();
        ((EditText) rename.getContentView().findViewById(R.id.edit_new_name)).setText("Holidays");
        click(rename.getContentView().findViewById(R.id.tv_confirm));
        idle();
        assertFalse(new File(RecordPaths.ROOT_DIR, "Trips").exists());
        assertTrue(new File(RecordPaths.ROOT_DIR, "Holidays").isDirectory());
        assertEquals("Holidays/", UserPrefs.getUserAddFolderNames());

        // The same position is used again because renaming keeps the album in place; its delete
        // icon opens a confirmation popup.
        click(row(panel, trips).findViewById(R.id.item_delete_folder));
        click(latestPopup().getContentView().findViewById(R.id.tv_confirm));
        idle();
        assertFalse(new File(RecordPaths.ROOT_DIR, "Holidays").exists());
        assertEquals("", UserPrefs.getUserAddFolderNames());
        // The deleted album is gone from the folder, the preference and the panel's data.
        assertEquals(-1, albumPosition(panel, "Holidays"));
    }

    @Test
    public void anAlbumNameTheDiskRefusesLeavesTheAlbumAndItsVideos() throws Exception {
        new File(RecordPaths.ROOT_DIR, "Trips").mkdirs();
        UserPrefs.setUserAddFolderNames("Trips/");
        // The video sits inside the album so the test can check that a failed rename does not move
        // or lose it.
        String trip = TestMediaStore.addVideo(RecordPaths.ROOT_DIR + File.separator + "Trips" + File.separator, "trip.mp4", 4000, 300);
        launch();
        RecyclerView panel = openAlbumPanel();
        int trips = albumPosition(panel, "Trips");
        click(row(panel, albumPosition(panel, "Manage Album")));
        idle();
        click(row(panel, trips));
        PopupWindow rename = latestPopup();
        // Longer than a file name may be (255 bytes), so the folder cannot be renamed.
        ((EditText) rename.getContentView().findViewById(R.id.edit_new_name)).setText(new String(new char[300]).replace('\0', 'x'));
        click(rename.getContentView().findViewById(R.id.tv_confirm));
        idle();

        assertTrue(new File(trip).exists());
        // Exactly one MediaStore row still points at the video's path, so the failed rename
        // neither dropped nor duplicated it.
        assertEquals(1, TestMediaStore.rows(trip));
        assertEquals(trips, albumPosition(panel, "Trips"));
    }

    @Test
    public void anEmptyAlbumNameCreatesNothing() {
        launch();
        RecyclerView panel = openAlbumPanel();
        click(row(panel, albumPosition(panel, "New Album")));
        PopupWindow add = latestPopup();
        // Confirming with the name field still empty leaves the popup open and writes nothing to
        // the preference.
        click(add.getContentView().findViewById(R.id.tv_confirm));
        assertTrue(add.isShowing());
        assertEquals("", UserPrefs.getUserAddFolderNames());
    }

    @Test
    public void renameChangesTheFileAndTheRow() {
        launch();
        // Row 0 is newer.mp4; its settings icon opens a menu popup that offers rename and move.
        click(row(list(), 0).findViewById(R.id.img_setting));
        click(latestPopup().getContentView().findViewById(R.id.tv_rename));
        PopupWindow rename = latestPopup();
        assertTrue(rename instanceof RenameVideoWindow);
        ((EditText) rename.getContentView().findViewById(R.id.edit_new_name)).setText("trip");
        click(rename.getContentView().findViewById(R.id.tv_confirm));
        String renamed = new File(new File(newer).getParent(), "trip.mp4").getAbsolutePath();
        assertFalse(new File(newer).exists());
        assertTrue(new File(renamed).exists());
        // The old path's row is gone, and the new path has a row whose name and SIZE match the
        // renamed file.
        assertEquals(0, TestMediaStore.rows(newer));
        assertEquals("trip.mp4", data(MediaStore.Video.Media.DISPLAY_NAME, renamed));
        assertEquals(String.valueOf(new File(renamed).length()), data(MediaStore.Video.Media.SIZE, renamed));
    }

    @Test
    public void moveCopiesIntoTheAlbumAndRemovesTheOldRowAndFile() {
        new File(RecordPaths.ROOT_DIR, "Trips").mkdirs();
        UserPrefs.setUserAddFolderNames("Trips/");
        launch();
        click(row(list(), 0).findViewById(R.id.img_setting));
        click(latestPopup().getContentView().findViewById(R.id.tv_move));
        // Move reuses a folder-list popup, whose albums are found by name just as in the album
        // panel.
        RecyclerView panel = latestPopup().getContentView().findViewById(R.id.list_folder);
        click(row(panel, albumPosition(panel, "Trips")));
        String moved = RecordPaths.ROOT_DIR + File.separator + "Trips" + File.separator + "newer.mp4";
        assertTrue(new File(moved).exists());
        assertFalse(new File(newer).exists());
        assertEquals(0, TestMediaStore.rows(newer));
        // The scanner receives the new path so the moved file gets its own MediaStore row.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(moved));
    }

    @Test
    public void shareSendsTheVideoAsAContentUri() {
        launch();
        click(row(list(), 0).findViewById(R.id.img_share));
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        // share_app_more starts a chooser wrapping a send intent, so the stream is read from the
        // chooser's EXTRA_INTENT.
        click(dialog.findViewById(R.id.share_app_more));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertNotNull(chooser);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is shared as a content Uri rather than a file path.
        assertEquals("content", stream.getScheme());
    }

    @Test
    public void fortyVideosOverTwoDaysInTwoAlbumsAllLoadNewestFirst() throws Exception {
        // With setUp's two, each album holds 5 videos from the newer day and 15 from the older.
        for (int i = 0; i < 20; i++) {
            if (i < 18) {
                TestMediaStore.addVideo(RecordPaths.getOriginalDir(), "o" + i + ".mp4", 4000, i < 4 ? 200 : 100);
            }
            TestMediaStore.addVideo(RecordPaths.getEditedDir(), "e" + i + ".mp4", 4000, i < 5 ? 200 : 100);
        }
        launch();
        assertEquals(" (40)", ((TextView) activity.findViewById(R.id.tv_videos_num)).getText().toString());
        List<?> items = ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list().getAdapter()).getData();
        for (int i = 0; i < 40; i++) {
            assertEquals(i < 10 ? "200" : "100", ((VideoBean) items.get(i)).getDate());
        }
    }
}
