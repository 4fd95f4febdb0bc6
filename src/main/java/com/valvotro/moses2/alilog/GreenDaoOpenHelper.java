package com.valvotro.moses2.alilog;

import android.content.Context;

import com.valvotro.moses2.alilog.gen.DaoMaster;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;

/**
 * Opens a tracker's event database at the version its storage asks for. The tables only buffer
 * events until they are reported, so an upgrade drops and recreates them.
 */
public class GreenDaoOpenHelper extends DatabaseOpenHelper {

    public GreenDaoOpenHelper(Context context, String name, int version) {
        super(context, name, version);
    }

    @Override
    public void onCreate(Database db) {
        DaoMaster.createAllTables(db, false);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        DaoMaster.dropAllTables(db, true);
        onCreate(db);
    }
}
