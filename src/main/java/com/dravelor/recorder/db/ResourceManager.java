/*
 * Keeps the app's resource catalogue in the greenDAO session from DbManager: sticker extras,
 * magazines, filters, filter categories and backgrounds, with save, lookup and ordering methods
 * for each table. Beside the database it keeps an in-memory list of package names that the save
 * methods add to, and an in-memory filter category list loaded when the singleton is built. It
 * also uses two global preferences, one caching the GL maximum texture size and one marking that
 * default stickers were seeded. init seeds the default extras before setting that flag, so seeding
 * is skipped on every later init.
 */
package com.dravelor.recorder.db;

import android.opengl.GLES20;
import android.text.TextUtils;

import com.ox.component.AppContextHolder;
import com.ox.component.log.Logger;
import com.ox.component.utils.FileUtils;
import com.dravelor.recorder.record.RecordPaths;
import com.dravelor.recorder.utils.prefs.Preferences;
import com.dravelor.recorder.video.container.emoji.StickerZipManager;
import com.dravelor.recorder.video.container.emoji.bean.BackgroundBean;
import com.dravelor.recorder.video.container.emoji.bean.BackgroundBeanDao;
import com.dravelor.recorder.video.container.emoji.bean.BackgroundCategoryBean;
import com.dravelor.recorder.video.container.emoji.bean.BackgroundCategoryBeanDao;
import com.dravelor.recorder.video.container.emoji.bean.ExtraBean;
import com.dravelor.recorder.video.container.emoji.bean.ExtraBeanDao;
import com.dravelor.recorder.video.container.emoji.bean.FilterBean;
import com.dravelor.recorder.video.container.emoji.bean.FilterBeanDao;
import com.dravelor.recorder.video.container.emoji.bean.FilterCategoryBean;
import com.dravelor.recorder.video.container.emoji.bean.FilterCategoryBeanDao;
import com.dravelor.recorder.video.container.emoji.bean.MagazineBean;
import com.dravelor.recorder.video.container.emoji.bean.MagazineBeanDao;

import java.io.File;
import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ResourceManager {

    public static final String TAG = ResourceManager.class.getSimpleName();

    /**
     * Resolved once, when the class loads. getNormalResPath and hasNormalRes append a file name to
     * it.
     */
    public static final String NORMAL_RES_DIR = FileUtils.getDirPath(AppContextHolder.getContext(), ".normal_res", true) + File.separator;

    private static volatile ResourceManager instance = null;

    private final String tutorialPath = RecordPaths.getRecordDir() + File.separator + "Tutorial.mp4";

    /**
     * Holds the package names seen by the save methods in this process. It starts empty on each
     * launch and is not filled from the database.
     */
    private List<String> pkgNames = new CopyOnWriteArrayList<>();
    public boolean initialized = false;


    public static ResourceManager getInstance() {
        if (instance == null) {
            synchronized (ResourceManager.class) {
                if (instance == null) {
                    instance = new ResourceManager();
                }
            }
        }
        return instance;
    }

    private ResourceManager() {
    }

    public void init() {
        insertDefaultExtras();
        // The flag is set even when the table already had rows or some bundled zips failed to
        // extract, so later calls never retry those packages.
        setDbDataInitialized(true);
        setInitialized(true);
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * Returns 0 until queryMaxTextureSize has stored a value.
     */
    public int getMaxTextureSize() {
        return Preferences.getGlobal().getInt("MAX_TEXTURE_SIZE", 0);
    }

    /**
     * Queries GL only while nothing is cached, and glGetIntegerv needs a current GL context on the
     * calling thread. Any throwable is ignored and maxSize stays 0. Results below 2048, including
     * that 0, are not stored, so the query repeats on the next call.
     */
    public void queryMaxTextureSize() {
        int maxSize = getMaxTextureSize();
        if (maxSize == 0) {
            try {
                IntBuffer buffer = IntBuffer.allocate(1);
                GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, buffer);
                ((Buffer) buffer).position(0);
                maxSize = buffer.get();
                Logger.i("PreferenceConfig", "max texture size: " + maxSize);
            } catch (Throwable e) {
                //ignore
            }
            if (maxSize >= 2048) {
                setMaxTextureSize(maxSize);
            }
        }
    }

    public static void setMaxTextureSize(int size) {
        Preferences.getGlobal().setInt("MAX_TEXTURE_SIZE", size);
    }

    public synchronized ArrayList<ExtraBean> getExtraBeans() {
        // Returns only rows with status 1, ordered by local index, with the newest id first among
        // equal indices.
        return (ArrayList<ExtraBean>) DbManager.getInstance().getDaoSession().getExtraBeanDao().queryBuilder().where(ExtraBeanDao.Properties.Status.eq(1)).orderAsc(ExtraBeanDao.Properties.LocalIndex)
                .orderDesc(ExtraBeanDao.Properties.Id).build().list();
    }

    public synchronized void removeExtra(String pkgName, int stickerType) {
        // This package is never removed, neither from memory nor from the database.
        if (pkgName.equals("com.photolab.camera.extra.emoji")) {
            return;
        }
        // The name leaves the in-memory list even when no rows match. Only rows with both this
        // package and the given resource type are deleted, in one transaction.
        removePkgName(pkgName);
        ExtraBeanDao extraBeanDao = DbManager.getInstance().getDaoSession().getExtraBeanDao();
        List<ExtraBean> list = extraBeanDao.queryBuilder().where(ExtraBeanDao.Properties.PkgName.eq(pkgName), ExtraBeanDao.Properties.ResType.eq(stickerType)).build().list();
        if (null != list && !list.isEmpty()) {
            extraBeanDao.deleteInTx(list);
        }
    }

    public synchronized void saveExtra(ExtraBean beanEntity) {
        if (beanEntity != null) {
            addPkgName(beanEntity.getPkgName());
            ExtraBeanDao extraBeanDao = DbManager.getInstance().getDaoSession().getExtraBeanDao();
            // The lookup is by package name only. When several rows match, only the first is
            // deleted before the new bean is inserted.
            List<ExtraBean> list = extraBeanDao.queryBuilder().where(ExtraBeanDao.Properties.PkgName.eq(beanEntity.getPkgName())).build().list();
            if (list != null && !list.isEmpty()) {
                extraBeanDao.delete(list.get(0));
            }
            extraBeanDao.insert(beanEntity);
        }
    }

    public boolean hasExtra(String pkgName) {
        ExtraBeanDao extraBeanDao = DbManager.getInstance().getDaoSession().getExtraBeanDao();
        // Matches on package name alone, whatever the status or resource type.
        List<ExtraBean> list = extraBeanDao.queryBuilder().where(ExtraBeanDao.Properties.PkgName.eq(pkgName)).build().list();
        return list != null && !list.isEmpty();
    }

    /**
     * Seeds the bundled sticker packages once. It returns early when the preference flag is set,
     * and does nothing when the table already holds rows.
     */
    private void insertDefaultExtras() {
        if (isDbDataInitialized()) {
            return;
        }
        final ExtraBeanDao extraBeanDao = DbManager.getInstance().getDaoSession().getExtraBeanDao();
        final long rowCount = extraBeanDao.count();
        if (rowCount <= 0) {
            final String[] defaultPkgs = StickerZipManager.stickerPackages;
            final ArrayList<ExtraBean> beans = new ArrayList<>();
            int index = 0;
            for (String defaultPkg : defaultPkgs) {
                // Only packages whose bundled zip extracts get a row, and index advances only for
                // those. With three packages where the second fails, the first and third get local
                // indices 0 and 1.
                if (StickerZipManager.extractBundledZip(defaultPkg)) {
                    ExtraBean bean = ExtraBean.create(defaultPkg, defaultPkg, 0,
                            index++, false, 1, 1, StickerZipManager.buildZipPath(StickerZipManager.cacheDir, defaultPkg),
                            false
                    );
                    beans.add(bean);
                }
            }

            // All rows go in one transaction. When every extraction fails the list is empty and
            // nothing is inserted.
            extraBeanDao.insertInTx(beans);
        }
    }

    public boolean containsPkgName(String pkgName) {
        // Null and empty names always count as absent.
        return !TextUtils.isEmpty(pkgName) && pkgNames.contains(pkgName);
    }

    public void addPkgName(String pkgName) {
        // Keeps the list free of duplicates and of empty names.
        if (!TextUtils.isEmpty(pkgName) && !containsPkgName(pkgName)) {
            pkgNames.add(pkgName);
        }
    }

    public void removePkgName(String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            pkgNames.remove(pkgName);
        }
    }

    public static boolean isDbDataInitialized() {
        return Preferences.getGlobal().getBoolean("INIT_DB_DATA_SUCCESS", false);
    }

    public static void setDbDataInitialized(boolean init) {
        Preferences.getGlobal().setBoolean("INIT_DB_DATA_SUCCESS", init);
    }

    public synchronized void saveMagazine(MagazineBean magazine) {
        if (magazine != null) {
            addPkgName(magazine.getPackageName());
            MagazineBeanDao magazineDao = DbManager.getInstance().getDaoSession().getMagazineBeanDao();
            // Same replace pattern as saveExtra: only the first row with this package name is
            // deleted before the insert.
            List<MagazineBean> list = magazineDao.queryBuilder().where(MagazineBeanDao.Properties.PackageName.eq(magazine.getPackageName())).build().list();
            if (list != null && !list.isEmpty()) {
                magazineDao.delete(list.get(0));
            }
            magazineDao.insert(magazine);
        }
    }

    public boolean hasFilterCategory(String categoryId) {
        List<FilterCategoryBean> list = DbManager.getInstance().getDaoSession().getFilterCategoryBeanDao().queryBuilder().where(FilterCategoryBeanDao.Properties.CategoryId.eq(categoryId)).build().list();
        return list != null && !list.isEmpty();
    }

    public String getNormalResPath(String fileName) {
        return NORMAL_RES_DIR + fileName;
    }

    public boolean hasMagazine(String packageName) {
        MagazineBeanDao magazineDao = DbManager.getInstance().getDaoSession().getMagazineBeanDao();
        List<MagazineBean> list = magazineDao.queryBuilder().where(MagazineBeanDao.Properties.PackageName.eq(packageName)).build().list();
        return list != null && !list.isEmpty();
    }

    public void saveFilter(FilterBean filter) {
        FilterBeanDao filterDao = DbManager.getInstance().getDaoSession().getFilterBeanDao();
        // A filter whose package is already stored is ignored entirely, including adding its name
        // to the in-memory list.
        if (!hasFilter(filter.getPackageName())) {
            addPkgName(filter.getPackageName());
            // The new filter's local index is the row count before the insert. With 5 rows, the
            // filter gets index 5.
            filter.setLocalIndex((int) filterDao.count());
            filterDao.insert(filter);
        }
    }

    public boolean hasFilter(String packageName) {
        List<FilterBean> list = DbManager.getInstance().getDaoSession().getFilterBeanDao().queryBuilder().where(FilterBeanDao.Properties.PackageName.eq(packageName)).build().list();
        return list != null && !list.isEmpty();
    }

    /**
     * Loaded once, when the singleton is constructed, so building ResourceManager already queries
     * the database and needs DbManager's session to be open. addFilterCategory and
     * insertFilterCategory also insert into this list at the new category's local index.
     */
    private List<FilterCategoryBean> filterCategories = DbManager.getInstance().getDaoSession().getFilterCategoryBeanDao()
            .queryBuilder().orderAsc(FilterCategoryBeanDao.Properties.LocalIndex).build().list();

    public void addFilterCategory(FilterCategoryBean category) {
        FilterCategoryBeanDao filterCategoryDao = DbManager.getInstance().getDaoSession().getFilterCategoryBeanDao();
        // A category id already stored is ignored. Otherwise every stored category moves down one
        // place and the new one takes index 0, so indices 0, 1 and 2 become 1, 2 and 3.
        if (!hasFilterCategory(category.getCategoryId())) {
            List<FilterCategoryBean> dbCategories = filterCategoryDao.loadAll();
            for (FilterCategoryBean bean : dbCategories) {
                bean.setLocalIndex(bean.getLocalIndex() + 1);
            }
            filterCategoryDao.updateInTx(dbCategories);
            category.setLocalIndex(0);
            filterCategoryDao.insert(category);
            // The bean is also prepended to the in-memory list, so the list's order follows the
            // new local indices.
            filterCategories.add(0, category);
        }
    }

    public void insertFilterCategory(FilterCategoryBean category, int toIndex) {
        FilterCategoryBeanDao filterCategoryDao = DbManager.getInstance().getDaoSession().getFilterCategoryBeanDao();
        // For example, with rows at 0 to 4 and toIndex 2, rows 2, 3 and 4 become 3, 4 and 5, and
        // the new category takes 2.
        if (!hasFilterCategory(category.getCategoryId())) {
            // A target at or past the row count is placed at the end, and nothing is shifted.
            if (toIndex >= (int) filterCategoryDao.count()) {
                toIndex = (int) filterCategoryDao.count();
            } else {
                // shift the categories at or after the target index
                List<FilterCategoryBean> dbCategories = filterCategoryDao.loadAll();
                for (FilterCategoryBean bean : dbCategories) {
                    if (bean.getLocalIndex() >= toIndex) {
                        bean.setLocalIndex(bean.getLocalIndex() + 1);
                    }
                }
                // loadAll returns the session's cached beans, the very objects filterCategories
                // holds, so the in-memory list is shifted as well.
                filterCategoryDao.updateInTx(dbCategories);
            }
            category.setLocalIndex(toIndex);
            // toIndex must be zero or more, since List.add rejects a negative index. The shifted
            // rows are already written before this line runs.
            filterCategories.add(toIndex, category);
            filterCategoryDao.insert(category);
        }
    }

    public void saveBackgroundCategory(BackgroundCategoryBean beanEntity) {
        if (beanEntity != null) {
            BackgroundCategoryBeanDao groupDao = DbManager.getInstance().getDaoSession().getBackgroundCategoryBeanDao();
            // Inserted as given, with no check for an existing row.
            groupDao.insert(beanEntity);
        }
    }

    public void saveBackground(BackgroundBean beanEntity) {
        if (beanEntity != null) {
            // Records the background's name, not a package name, in the in-memory list, and
            // inserts without checking for duplicates.
            addPkgName(beanEntity.getName());
            BackgroundBeanDao dao = DbManager.getInstance().getDaoSession().getBackgroundBeanDao();
            dao.insert(beanEntity);
        }
    }

    public void saveFilters(ArrayList<FilterBean> filterBeanList) {
        if (filterBeanList != null && filterBeanList.size() > 0) {
            FilterBeanDao filterDao = DbManager.getInstance().getDaoSession().getFilterBeanDao();
            Iterator<FilterBean> filterIteratorentity = filterBeanList.iterator();
            while (filterIteratorentity.hasNext()) {
                FilterBean emoj = filterIteratorentity.next();
                // Filters already stored are removed from the caller's own list, so after the call
                // it holds only the filters that were inserted. The check looks only at the
                // database, so two beans with the same package in one call are both inserted.
                if (hasFilter(emoj.getPackageName())) {
                    filterIteratorentity.remove();
                }
            }
            // The remaining filters get consecutive indices starting at the row count. With 10 rows and
            // three new filters, they get 10, 11 and 12.
            int localIndex = (int) filterDao.count();

            if (filterBeanList != null && filterBeanList.size() > 0) {
                for (int i = 0; i < filterBeanList.size(); i++) {
                    FilterBean bean = filterBeanList.get(i);
                    addPkgName(bean.getPackageName());
                    bean.setLocalIndex(localIndex + i);
                }
            }
            // If every filter was already stored, the list is empty here and nothing is added.
            filterDao.insertInTx(filterBeanList);
        }
    }

    public boolean hasNormalRes(String normalRes) {
        String destPath = NORMAL_RES_DIR + normalRes;
        File destFile = new File(destPath);
        return destFile.exists();
    }

    public boolean hasBackground(String bgCacheRes) {
        boolean isCategoryExists = false;
        // Looks in the background category table first and falls back to the background table. A
        // match on cacheRes in either returns true.
        List<BackgroundCategoryBean> list = DbManager.getInstance().getDaoSession().getBackgroundCategoryBeanDao().queryBuilder().where(BackgroundCategoryBeanDao.Properties.CacheRes.eq(bgCacheRes)).build().list();
        if (list != null && !list.isEmpty()) {
            isCategoryExists = true;
        }

        if (!isCategoryExists) {
            List<BackgroundBean> beanList = DbManager.getInstance().getDaoSession().getBackgroundBeanDao().queryBuilder().where(BackgroundBeanDao.Properties.CacheRes.eq(bgCacheRes)).build().list();
            if (beanList != null && !beanList.isEmpty()) {
                isCategoryExists = true;
            }
        }

        return isCategoryExists;
    }
}
