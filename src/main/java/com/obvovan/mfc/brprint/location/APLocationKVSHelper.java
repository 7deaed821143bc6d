/*
 * Creates and versions the SQLite file behind APLocationKVS: one table with an autoincrement _ID,
 * a nullable ssid, and non-null key and value columns. An upgrade from below 2 to 2 renames the
 * old table, creates the new one, hands both to DBConverter.convert1to2 and drops the renamed
 * table. Any other upgrade drops and recreates the table, losing its rows.
 */
package com.obvovan.mfc.brprint.location;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class APLocationKVSHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which only carries rows over for a move
     * to exactly 2.
     */
    private static final int    DATABASE_VERSION = 2;
    private static final String DATABASE_NAME    = "aplocationkvs.db";

    public APLocationKVSHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + APLocationKVSConstants.TABLE_NAME + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + APLocationKVSConstants.SSID + " TEXT, "
                + APLocationKVSConstants.KEY + " TEXT NOT NULL, "
                + APLocationKVSConstants.VALUE + " TEXT NOT NULL); ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if ( newVersion == 2 && oldVersion < 2) {
            db.execSQL("ALTER TABLE " + APLocationKVSConstants.TABLE_NAME + " RENAME TO " + "temp_" + APLocationKVSConstants.TABLE_NAME + ";");
            db.execSQL("CREATE TABLE " + APLocationKVSConstants.TABLE_NAME + " ("
                            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + APLocationKVSConstants.SSID + " TEXT, "
                            + APLocationKVSConstants.KEY + " TEXT NOT NULL, "
                            + APLocationKVSConstants.VALUE + " TEXT NOT NULL);"
            );
            // Runs while the renamed table still exists, which is why the DROP follows it.
            DBConverter.convert1to2(db, APLocationKVSConstants.TABLE_NAME, "temp_" + APLocationKVSConstants.TABLE_NAME );
            db.execSQL("DROP TABLE " + "temp_" + APLocationKVSConstants.TABLE_NAME + ";");
        }
        else {
            db.execSQL("DROP TABLE IF EXISTS " + APLocationKVSConstants.TABLE_NAME);
            onCreate(db);
        }
    }
}
