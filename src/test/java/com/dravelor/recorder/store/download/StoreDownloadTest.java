/*
 * Robolectric tests of the store download path against the local test server, run under
 * StoreTestApp so the real application starts with its server setting, storage and download
 * service in place. Before each test the catalogue is awaited from StoreManager's cache. Each test
 * then downloads one item through DownloadManager and polls the main looper until the item shows
 * up where its user looks: FontManager for fonts, and the database tables and ResourceManager for
 * backgrounds, emoji and stickers. Two tests cover failures: a body the server cuts short, and a
 * zip that arrives whole but cannot be unzipped.
 */
package com.dravelor.recorder.store.download;

import com.dravelor.recorder.db.DbManager;
import com.dravelor.recorder.db.ResourceManager;
import com.dravelor.recorder.font.FontManager;
import com.dravelor.recorder.store.StoreTestApp;
import com.dravelor.recorder.store.StoreTestSupport;
import com.dravelor.recorder.store.module.StoreManager;
import com.dravelor.recorder.store.module.StoreOnlineBean;
import com.dravelor.recorder.storeserver.StoreServer;
import com.dravelor.recorder.video.container.emoji.EmojiManager;
import com.dravelor.recorder.video.container.emoji.bean.BackgroundBean;
import com.dravelor.recorder.video.container.emoji.bean.BackgroundCategoryBean;
import com.dravelor.recorder.video.container.emoji.bean.BackgroundCategoryBeanDao;
import com.dravelor.recorder.video.container.emoji.bean.DaoSession;
import com.dravelor.recorder.video.container.emoji.bean.ExtraBean;
import com.dravelor.recorder.video.container.emoji.bean.FilterBean;
import com.dravelor.recorder.video.container.emoji.bean.FilterBeanDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import fi.iki.elonen.NanoHTTPD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = StoreTestApp.class)
public class StoreDownloadTest {

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    public void silenceListeners() {
        StoreTestSupport.silenceListeners();
    }

    /** fonts, stickers, backgrounds, emoji */
    private List<StoreOnlineBean> modules;

    @Before
    public void catalogue() throws Exception {
        // waitFor returns false after 20 s rather than throwing, and this assert turns that into a
        // failure.
        assertTrue(StoreTestSupport.waitFor(() -> StoreManager.readCache().getCurrentBean() != null));
        // The tests pick modules by position, so any change in the catalogue's order breaks them.
        modules = StoreManager.readCache().getCurrentBean().getChildModules();
    }

    @Test
    public void fontIsDownloadedAndUnzippedWhereFontManagerFindsIt() throws Exception {
        // Index 1 of FontManager's list must be the server's font package; the next line fails if
        // that order changes.
        final StoreOnlineBean lato = FontManager.getInstance().getFonts().get(1);
        assertEquals(StoreServer.FONT_PKG, lato.getPkgName());
        assertFalse(FontManager.isDownloaded(lato));

        DownloadManager.getInstance().downloadItem(lato, 4008);

        assertTrue(StoreTestSupport.waitFor(() -> FontManager.isDownloaded(lato)));
        // The font is unzipped into a folder named after its package under NORMAL_RES_DIR. The
        // folder with the same name plus tmp must be gone once the install has ended.
        assertTrue(new File(ResourceManager.NORMAL_RES_DIR + lato.getPkgName(), "Lato-Regular.ttf").isFile());
        assertFalse(new File(ResourceManager.NORMAL_RES_DIR + lato.getPkgName() + "tmp").exists());
    }

    @Test
    public void truncatedDownloadIsNotInstalled() throws Exception {
        // The second child of the first module is the item whose file the server serves as
        // files/fonts/broken.zip.
        final StoreOnlineBean broken = modules.get(0).getChildModules().get(1);
        DownloadManager.getInstance().downloadItem(broken, 4008);

        // the server has sent half of the file and closed the connection
        assertTrue(StoreTestSupport.waitFor(() -> StoreServer.hits("files/fonts/broken.zip") >= 2));
        // the body ends early: the download stays unfinished and nothing is installed
        assertTrue(StoreTestSupport.waitFor(() -> DownloadManager.getInstance().getStatus(broken.getPkgName()) == 3));
        // The sleep plus one more looper pass let any late install work run first, so an install
        // that happened anyway would show in the checks below.
        Thread.sleep(300);
        // A condition that is always true makes waitFor idle the main looper exactly once and
        // return.
        StoreTestSupport.waitFor(() -> true);
        assertFalse(FontManager.isDownloaded(broken));
        // Progress must stay below 100, because only part of the body arrived.
        assertTrue(DownloadManager.getInstance().getProgress(broken.getPkgName()) < 100);
    }

    @Test
    public void backgroundGroupIsStoredWithItsFirstBackgroundSelected() throws Exception {
        StoreOnlineBean pastel = modules.get(2).getChildModules().get(0);
        DownloadManager.getInstance().downloadItem(pastel, 4);

        final DaoSession session = DbManager.getInstance().getDaoSession();
        // Waits until some category row has a selected id, so the group's rows have been written.
        assertTrue(StoreTestSupport.waitFor(() -> !session.getBackgroundCategoryBeanDao().queryBuilder()
                .where(BackgroundCategoryBeanDao.Properties.SelectedId.isNotNull()).list().isEmpty()));
        BackgroundCategoryBean group = session.getBackgroundCategoryBeanDao().loadAll().get(0);
        List<BackgroundBean> backgrounds = session.getBackgroundBeanDao().loadAll();
        // The group holds two backgrounds. The first must be the selected one, and the second must
        // point back to the group by category id and have its file on disk.
        assertEquals(2, backgrounds.size());
        assertEquals(backgrounds.get(0).getId(), group.getSelectedId());
        assertEquals(group.getId(), backgrounds.get(1).getCategoryId());
        assertTrue(new File(backgrounds.get(1).getLocalPath()).isFile());
        // a second tap finds it installed
        assertTrue(ResourceManager.getInstance().hasBackground(pastel.getName()));
    }

    @Test
    public void emojiGroupIsStoredAsFilterCategoryWithItsFilters() throws Exception {
        StoreOnlineBean faces = modules.get(3).getChildModules().get(0);
        DownloadManager.getInstance().downloadItem(faces, 1);

        // Only emoji_wink is waited for; the category and emoji_smile are checked without waiting,
        // so they must already be stored by then.
        assertTrue(StoreTestSupport.waitFor(() -> ResourceManager.getInstance().hasFilter("emoji_wink")));
        assertTrue(ResourceManager.getInstance().hasFilterCategory("emoji_faces"));
        // unique() expects at most one filter row with this package name.
        FilterBean smile = DbManager.getInstance().getDaoSession().getFilterBeanDao().queryBuilder()
                .where(FilterBeanDao.Properties.PackageName.eq("emoji_smile")).unique();
        assertTrue(new File(smile.getApkUri()).isFile());
    }

    @Test
    public void stickerPackIsStoredAsExtraBean() throws Exception {
        StoreOnlineBean shapes = modules.get(1).getChildModules().get(0);
        DownloadManager.getInstance().downloadItem(shapes, 3);

        assertTrue(StoreTestSupport.waitFor(() -> ResourceManager.getInstance().hasExtra(StoreServer.STICKER_PKG)));
        List<ExtraBean> extras = ResourceManager.getInstance().getExtraBeans();
        ExtraBean pack = null;
        // The loop keeps the last extra whose package matches; if none matches, pack stays null
        // and the next line throws a NullPointerException.
        for (ExtraBean bean : extras) {
            if (StoreServer.STICKER_PKG.equals(bean.getPkgName())) {
                pack = bean;
            }
        }
        assertTrue(pack.isResType(1));
        assertTrue(new File(pack.getZipPath()).length() > 0);
        // EmojiManager is reloaded so that it reads the newly stored pack before its package list
        // is checked.
        EmojiManager.getInstance().reload(RuntimeEnvironment.getApplication());
        assertTrue(EmojiManager.getInstance().getPackageNames().contains(StoreServer.STICKER_PKG));
    }

    @Test
    public void corruptZipEndsTheDownloadAndTellsTheListener() throws Exception {
        // a font zip cut short at its source: it downloads in full but cannot be unzipped
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Builds in memory a zip with one 16384-byte entry of random bytes. The fixed seed 1 makes
        // the bytes the same on every run, and random data barely compresses, so the zip ends up a
        // little over 16 KB.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("Corrupt.ttf"));
            byte[] data = new byte[16384];
            new Random(1).nextBytes(data);
            zip.write(data);
        }
        // Keeping only the first half, about 8 KB, cuts off the zip's central directory, which
        // sits at its end. The file therefore downloads in full but cannot be opened as a zip.
        final byte[] corrupt = Arrays.copyOf(bytes.toByteArray(), bytes.size() / 2);
        // This separate NanoHTTPD server listens on a free loopback port and answers every path
        // with the cut bytes and a matching length, so the transfer itself completes.
        NanoHTTPD server = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                return newFixedLengthResponse(Response.Status.OK, "application/zip", new ByteArrayInputStream(corrupt), corrupt.length);
            }
        };
        server.start();
        final StoreOnlineBean font = new StoreOnlineBean();
        font.setPkgName("com.dravelor.font.corrupt");
        font.setDownurl("http://127.0.0.1:" + server.getListeningPort() + "/files/fonts/corrupt.zip");
        // A one-element array lets the anonymous listener store the url it is given from inside
        // the callback.
        final String[] finished = new String[1];
        // The listener identifies itself by the font's package name; the wait below passes only
        // once DownloadManager calls setUrl with that name.
        DownloadManager.getInstance().addListener(new UrlStore() {
            public String getUrl() { return font.getPkgName(); }
            public void setUrl(String url) { finished[0] = url; }
            public void setUrlAndSize(String url, int size) { }
        });

        DownloadManager.getInstance().downloadItem(font, 4008);

        assertTrue("the font row never hears the download ended", StoreTestSupport.waitFor(() -> font.getPkgName().equals(finished[0])));
        // After the failed unzip the status must read 1, unlike the 3 that the truncated download
        // ends in.
        assertEquals(1, DownloadManager.getInstance().getStatus(font.getPkgName()));
        server.stop();
    }
}
