package com.dravelor.recorder.ui.gallery;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.dravelor.recorder.R;
import com.dravelor.recorder.gallery.common.GalleryCellItem;
import com.dravelor.recorder.gallery.common.GalleryRowItem;
import com.dravelor.recorder.image.model.ImageFolder;
import com.dravelor.recorder.image.model.ThumbnailBean;
import com.dravelor.recorder.video.VideoEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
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
        assertEquals(new GalleryDate(now - 40 * DAY).formatYearMonth(), headers.get(2));
        assertEquals(3, rows.size());
        assertEquals(today, rows.get(0));
        assertEquals(video, rows.get(1));

        assertEquals(2, folders.getAdapter().getCount());
        ImageFolder camera = (ImageFolder) folders.getAdapter().getItem(0);
        assertEquals("Camera", camera.getFileName());
        assertEquals(2, camera.getCount());
        assertEquals(1, ((ImageFolder) folders.getAdapter().getItem(1)).getCount());

        GalleryRowItem row = (GalleryRowItem) adapter.getView(videoRow, null, list);
        for (int i = 0; i < row.getChildCount(); i++) {
            GalleryCellItem cell = (GalleryCellItem) row.getChildAt(i);
            if (cell.getData() instanceof ThumbnailBean) {
                cell.findViewById(R.id.img).performClick();
            }
        }
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(video, started.getStringExtra("extra_video_path"));
    }
}
