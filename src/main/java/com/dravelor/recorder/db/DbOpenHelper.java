/*
 * Opens the greenDAO database through DevOpenHelper, but overrides onUpgrade to only log the two
 * versions, so a schema version change leaves the existing tables untouched.
 */
package com.dravelor.recorder.db;

import android.content.Context;

import com.ox.component.log.Logger;
import com.dravelor.recorder.video.container.emoji.bean.DaoMaster;

import org.greenrobot.greendao.database.Database;

public class DbOpenHelper extends DaoMaster.DevOpenHelper {

    private static final String TAG = DbOpenHelper.class.getSimpleName();

    public DbOpenHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        Logger.d(TAG, "onUpgrade oldVersion:" + oldVersion + "  newVersion:" + newVersion);
    }
}
