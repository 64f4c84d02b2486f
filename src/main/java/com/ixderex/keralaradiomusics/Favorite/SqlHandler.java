/*
 * Wraps an SQLiteOpenHelper over the FAVOURITES database and passes raw SQL strings straight
 * through to it. The PHONE_CONTACTS table is created the first time the database is opened.
 * executeQuery runs statements that return no rows, and selectQuery returns a Cursor that the
 * caller must close.
 */
package com.ixderex.keralaradiomusics.Favorite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local favourites database: the PHONE_CONTACTS table holds one row per favourite station.
 */
public class SqlHandler {
    private static final String DATABASE_NAME = "FAVOURITES";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database, and the
     * onUpgrade shown leaves the table as it is.
     */
    private static final int DATABASE_VERSION = 1;
    private final SQLiteOpenHelper dbHelper;

    public SqlHandler(Context context) {
        // SQLiteOpenHelper opens nothing until the first getWritableDatabase call, so onCreate
        // runs on the first query.
        dbHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Every column except slno is TEXT, so station ids and positions are stored and
                // read back as strings.
                db.execSQL("CREATE TABLE IF NOT EXISTS PHONE_CONTACTS(slno INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "NewStationId TEXT,NewStationName TEXT,NewStationURL TEXT,NewStationImage TEXT,"
                        + "NewPosition TEXT,type TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void executeQuery(String query) {
        dbHelper.getWritableDatabase().execSQL(query);
    }

    public Cursor selectQuery(String query) {
        // Selection arguments are null, so any values must already be written into the query
        // string.
        return dbHelper.getWritableDatabase().rawQuery(query, null);
    }
}
