/*
 * Tests GalleryActivity against media added through GalleryMedia. It covers the date-sectioned
 * list with "Today", "Yesterday", day and month headers, the album grid with per-folder counts,
 * and the counts buildItems gathers per header. It also covers what a tap leads to: a video opens
 * the editor, a picked photo returns to a waiting caller, and an album opens its own list. The
 * list adapter mixes GalleryItem headers with List rows of cells; the tests read only
 * ThumbnailBean cells and skip other cell types. Adapters are set after loading, so tests poll
 * with GalleryMedia.waitFor before reading them.
 */
package com.dravelor.recorder.ui.gallery;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.gallery.common.GalleryCellItem;
import com.dravelor.recorder.gallery.common.GalleryRowItem;
import com.dravelor.recorder.image.model.ImageFolder;
import com.dravelor.recorder.image.model.ThumbnailBean;
import com.dravelor.recorder.image.util.BitmapDecoder;
import com.dravelor.recorder.video.VideoEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Before
    public void setUp() {
        GalleryMedia.install();
    }

    private GalleryActivity open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class);
        intent.putExtra("type", type);
        return Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
    }

    @Test
    public void listsMediaByDateAndAlbumAndAVideoOpensTheEditor() throws Exception {
        long now = System.currentTimeMillis();
        String today = GalleryMedia.addPhoto("DCIM/Camera/", "today.png", now);
        String video = GalleryMedia.addVideo("DCIM/Camera/", "clip.mp4", now - DAY, 4000);
        // Forty days back and in another folder, so this photo lands in a month section and the
        // album grid gets a second entry.
        GalleryMedia.addPhoto("Pictures/Screenshots/", "old.png", now - 40 * DAY);

        final GalleryActivity activity = open(0);
        final ListView list = activity.findViewById(R.id.list);
        final GridView folders = activity.findViewById(R.id.folder_gridview);
        GalleryMedia.waitFor(() -> list.getAdapter() != null && folders.getAdapter() != null);

        ListGridAdapter adapter = (ListGridAdapter) list.getAdapter();
        // Ads the ad stand-in places (banner rows, icon cells) are left out.
        List<String> headers = new ArrayList<>();
        List<String> rows = new ArrayList<>();
        int videoRow = -1;
        // Walks the list once, collecting header names and media titles in order and noting the
        // index of the row that holds the video.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof GalleryItem) {
                headers.add(((GalleryItem) item).getName());
            } else if (item instanceof List) {
                for (Object cell : (List<?>) item) {
                    if (cell instanceof ThumbnailBean) {
                        rows.add(((ThumbnailBean) cell).getTitle());
                        if (((ThumbnailBean) cell).getTitle().equals(video)) {
                            videoRow = i;
                        }
                    }
                }
            }
        }
        assertEquals("Today", headers.get(0));
        assertEquals("Yesterday", headers.get(1));
        // The oldest photo falls under a header formatted as year and month.
        assertEquals(new GalleryDate(now - 40 * DAY).formatYearMonth(), headers.get(2));
        assertEquals(3, rows.size());
        // Rows run newest first: today's photo, then yesterday's video, then the old photo.
        assertEquals(today, rows.get(0));
        assertEquals(video, rows.get(1));

        // Two albums: Camera first with the photo and the video, and the Screenshots folder with
        // one photo.
        assertEquals(2, folders.getAdapter().getCount());
        ImageFolder camera = (ImageFolder) folders.getAdapter().getItem(0);
        assertEquals("Camera", camera.getFileName());
        assertEquals(2, camera.getCount());
        assertEquals(1, ((ImageFolder) folders.getAdapter().getItem(1)).getCount());

        // getView builds the row for the video's index without a layout pass, so its cells can be
        // clicked directly.
        GalleryRowItem row = (GalleryRowItem) adapter.getView(videoRow, null, list);
        for (int i = 0; i < row.getChildCount(); i++) {
            GalleryCellItem cell = (GalleryCellItem) row.getChildAt(i);
            if (cell.getData() instanceof ThumbnailBean) {
                // Clicking the image of a media cell in that row starts the editor for the video.
                cell.findViewById(R.id.img).performClick();
            }
        }
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), started.getComponent().getClassName());
        // The editor receives the video's path in "extra_video_path".
        assertEquals(video, started.getStringExtra("extra_video_path"));
    }

    @Test
    public void aWebmVideoCellShowsItsDurationAndPlayButton() throws Exception {
        // A WebM video (not one of the app's own formats): the cell shows its duration and play button.
        String video = GalleryMedia.addVideo("DCIM/Camera/", "clip.webm", "video/webm", System.currentTimeMillis(), 4000);
        GalleryActivity activity = open(0);
        final ListView list = activity.findViewById(R.id.list);
        GalleryMedia.waitFor(() -> list.getAdapter() != null);
        GalleryCellItem cell = null;
        // Stops at the first List row; its first child is the cell under test.
        for (int i = 0; i < list.getAdapter().getCount() && cell == null; i++) {
            if (list.getAdapter().getItem(i) instanceof List) {
                GalleryRowItem row = (GalleryRowItem) list.getAdapter().getView(i, null, list);
                cell = (GalleryCellItem) row.getChildAt(0);
            }
        }
        assertEquals(video, ((ThumbnailBean) cell.getData()).getTitle());
        // Both the duration label and the play icon are visible for this video.
        assertEquals(View.VISIBLE, cell.findViewById(R.id.tv_video_time).getVisibility());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.play_icon).getVisibility());
    }

    /** Titles of the media cells in a gallery list, in list order (ad cells left out). */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof List) {
                for (Object cell : (List<?>) item) {
                    if (cell instanceof ThumbnailBean) {
                        titles.add(((ThumbnailBean) cell).getTitle());
                    }
                }
            }
        }
        return titles;
    }

    private static long monthsAgo(int months, int day) {
        // Steps back the given number of months, then sets the day and noon; for example,
        // monthsAgo(3, 10) is noon on the 10th, three months before the current month.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -months);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        // Noon keeps the timestamp well inside its day, away from midnight.
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        return calendar.getTimeInMillis();
    }

    @Test
    public void sectionsCountTheirImagesIncludingTheLastMonth() throws Exception {
        long now = System.currentTimeMillis();
        GalleryMedia.addPhoto("DCIM/Camera/", "t1.png", now);
        GalleryMedia.addPhoto("DCIM/Camera/", "t2.png", now);
        GalleryMedia.addPhoto("DCIM/Camera/", "y.png", now - DAY);
        GalleryMedia.addPhoto("DCIM/Camera/", "w1.png", now - 3 * DAY);
        GalleryMedia.addPhoto("DCIM/Camera/", "w2.png", now - 3 * DAY);
        // Two photos on the 10th and 11th of the same month three months back, so both land in one
        // month section, the last in the list.
        GalleryMedia.addPhoto("DCIM/Camera/", "m1.png", monthsAgo(3, 11));
        GalleryMedia.addPhoto("DCIM/Camera/", "m2.png", monthsAgo(3, 10));
        GalleryActivity activity = open(0);

        HashMap<String, Integer> counts = new HashMap<>();
        // Calls buildItems directly on all thumbnails, with an empty counts map that it fills per
        // header and the current date as GalleryDate.
        ArrayList<Object> items = activity.buildItems(BitmapDecoder.queryAllThumbnails(activity, ""),
                counts, new GalleryDate(), 3);

        // Three days back gets a month-and-day header.
        String weekday = new GalleryDate(now - 3 * DAY).formatMonthDay();
        String month = new GalleryDate(monthsAgo(3, 10)).formatYearMonth();
        List<String> headers = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof GalleryItem) {
                headers.add(((GalleryItem) item).getName());
            }
        }
        // Exactly four headers, in date order, one for each group of photos.
        assertEquals(Arrays.asList("Today", "Yesterday", weekday, month), headers);
        // TODAY and YESTERDAY key the first two sections; the other sections are keyed by their
        // header text.
        assertEquals(2, (int) counts.get(GalleryActivity.TODAY));
        assertEquals(1, (int) counts.get(GalleryActivity.YESTERDAY));
        assertEquals(2, (int) counts.get(weekday));
        // The last section counts both of its photos too.
        assertEquals(2, (int) counts.get(month));
    }

    @Test
    public void pickModeReturnsTheTappedPhotoToTheCaller() throws Exception {
        String photo = GalleryMedia.addPhoto("DCIM/Camera/", "pick.png", System.currentTimeMillis());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // startForResult launches the gallery from the caller with request code 101, checked next.
        GalleryActivity.startForResult(caller);
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(101, request.requestCode);

        // The captured intent carries the pick request into the new GalleryActivity.
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, request.intent).setup().get();
        final ListView list = activity.findViewById(R.id.list);
        GalleryMedia.waitFor(() -> list.getAdapter() != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof List) {
                GalleryRowItem row = (GalleryRowItem) list.getAdapter().getView(i, null, list);
                // Taps the first cell of the first media row, where the only photo sits.
                row.getChildAt(0).findViewById(R.id.img).performClick();
                break;
            }
        }

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The picked item comes back under "EXTRAL_THUMBNAIL" as a ThumbnailBean whose title
        // matches what addPhoto returned.
        ThumbnailBean picked = shadowOf(activity).getResultIntent().getParcelableExtra("EXTRAL_THUMBNAIL");
        assertEquals(photo, picked.getTitle());
    }

    @Test
    public void openingAnAlbumShowsOnlyThatAlbumsMedia() throws Exception {
        long now = System.currentTimeMillis();
        // Top-level folders: the fake MediaStore names a bucket by the first path segment.
        GalleryMedia.addPhoto("Pictures/", "shot.png", now);
        // DCIM gets a photo and a video, each a little older than the Pictures shot.
        String photo = GalleryMedia.addPhoto("DCIM/", "a.png", now - 1000);
        String video = GalleryMedia.addVideo("DCIM/", "b.mp4", now - 2000, 3000);

        GalleryActivity activity = open(0);
        final GridView folders = activity.findViewById(R.id.folder_gridview);
        GalleryMedia.waitFor(() -> folders.getAdapter() != null);
        // DCIM is the second album in the grid.
        assertEquals("DCIM", ((ImageFolder) folders.getAdapter().getItem(1)).getFileName());
        // Clicking the folder view's image layout opens the album.
        folders.getAdapter().getView(1, null, folders).findViewById(R.id.image_layout).performClick();

        // The album's media are shown in their own list inside photo_list_layout_id, separate from
        // the main list.
        final ListView photos = activity.findViewById(R.id.photo_list_layout_id).findViewById(R.id.list);
        GalleryMedia.waitFor(() -> photos.getAdapter() != null);
        // Only DCIM media, newest first: the photo at now − 1000 ms, then the video at now − 2000
        // ms.
        assertEquals(Arrays.asList(photo, video), titles(photos));
        // The title bar shows the album name.
        assertEquals("DCIM", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
    }
}
