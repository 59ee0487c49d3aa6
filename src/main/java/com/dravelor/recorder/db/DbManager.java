/*
 * Opens the app's greenDAO database named app-db once, on first use of the lazily created
 * singleton, and hands out its DaoSession. If the file can't be opened, the exception is swallowed
 * and the session stays null. getDaoSession then returns null for the life of the process, since
 * the constructor never runs again.
 */
package com.dravelor.recorder.db;

import android.database.sqlite.SQLiteCantOpenDatabaseException;

import com.ox.component.AppContextHolder;
import com.dravelor.recorder.video.container.emoji.bean.DaoMaster;
import com.dravelor.recorder.video.container.emoji.bean.DaoSession;

import org.greenrobot.greendao.database.Database;

public class DbManager {
    private static volatile DbManager instance;
    private static DaoSession daoSession;

    public static DbManager getInstance() {
        if (instance == null) {
            synchronized (DbManager.class) {
                if (instance == null) {
                    instance = new DbManager();
                }
            }
        }
        return instance;
    }

    private DbManager() {
        try {
            DbOpenHelper helper = new DbOpenHelper(AppContextHolder.getContext(), "app-db");
            Database db = helper.getWritableDb();
            DaoMaster daoMaster = new DaoMaster(db);
            daoSession = daoMaster.newSession();
        } catch (SQLiteCantOpenDatabaseException e) {
            //ignore
        }
    }


    public DaoSession getDaoSession() {
        return daoSession;
    }
}
