/*
 * Keeps string or byte-array values in one SQLite table keyed by an access-point identifier plus a
 * key name; the identifier is the BSSID read when the object is built, or the empty string for
 * entries shared by all access points. Lookups use a readable handle and writes use a writable
 * one. Only one of the two is open at a time, each inside its own transaction. Switching between
 * them commits and closes the other, so writes are committed at that switch or at close(), which
 * callers must call when done.
 */
package com.obvovan.mfc.brprint.location;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.provider.BaseColumns;
import android.util.Pair;

import java.util.ArrayList;

public class APLocationKVS {
    /**
     * Message of the exception that put and putArray throw when a per-access-point write is asked
     * for but no BSSID was read.
     */
    private static final String SSID_ERROR = "Failed to call WifiInfo#getBSSID.";
    private static final String EQUALS_SIGN = " = ";

    /**
     * Position of value in the projection getFirstCursor requests (_ID, ssid, key, value); if that
     * projection is reordered, this index must follow.
     */
    public static final int VALUE_COLUMN_INDEX = 3;

    APLocationKVSHelper  mHelper;
    WifiManager          mWifiManager;

    private String mSSID = null;

    private SQLiteDatabase mWriteableDB = null;
    private SQLiteDatabase mReadableDB = null;

    /**
     * Marks the transaction begun with the handle as successful so endTransaction commits instead
     * of rolling back, then closes the handle.
     */
    private void closeDB(SQLiteDatabase separatedDB){
        separatedDB.setTransactionSuccessful();
        separatedDB.endTransaction();
        separatedDB.close();
    }

    /**
     * Returns a cursor on at most one row whose key matches and whose ssid is mSSID when bSSIDKey
     * is true, or the empty string otherwise; the caller closes it. A null mSSID is concatenated
     * as the text null, so the clause matches no row that put wrote.
     */
    private Cursor getFirstCursor(String key, boolean bSSIDKey ){
        String[] projection= { BaseColumns._ID, APLocationKVSConstants.SSID, APLocationKVSConstants.KEY, APLocationKVSConstants.VALUE};
        String selection    = "";
        if ( bSSIDKey ){
            selection   =  "(" + APLocationKVSConstants.SSID + EQUALS_SIGN + "\"" + mSSID + "\" ) " + " AND "
                         + "(" + APLocationKVSConstants.KEY  + EQUALS_SIGN + "\"" + key   + "\")";
        }
        else{
            selection   =  "(" + APLocationKVSConstants.SSID + EQUALS_SIGN + "\"" + "\" )  AND "
                        + "(" + APLocationKVSConstants.KEY  + EQUALS_SIGN + "\"" + key   + "\")";
        }

        // Getting the readable handle commits and closes any writable one, so pending puts are
        // committed before this query runs.
        Cursor cursor= getReadableDatabase().query(APLocationKVSConstants.TABLE_NAME, projection, selection, null, null, null, null, "1");
        return cursor;
    }

    /**
     * Opens the readable handle with a transaction on first use and reuses it afterwards; any open
     * writable handle is committed and closed first.
     */
    private SQLiteDatabase getReadableDatabase(){
        if ( mWriteableDB != null ){
            closeDB(mWriteableDB);
            mWriteableDB = null;
        }

        if ( mReadableDB == null ){
            mReadableDB = mHelper.getReadableDatabase();

            mReadableDB.beginTransaction();
        }

        return mReadableDB;
    }

    /**
     * Mirror of getReadableDatabase. Writes then pile up in the one writable transaction until the
     * next read or close().
     */
    private SQLiteDatabase getWritableDatabase(){
        if ( mReadableDB != null ){
            closeDB(mReadableDB);
            mReadableDB = null;
        }

        if ( mWriteableDB == null ){
            mWriteableDB = mHelper.getWritableDatabase();

            mWriteableDB.beginTransaction();
        }

        return mWriteableDB;
    }

    public APLocationKVS(Context context) {
        mHelper        = new APLocationKVSHelper(context);
        mWifiManager   =  (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        mSSID          =  mWifiManager.getConnectionInfo().getBSSID();
    }
    
    /**
     * Without this call the open handle's transaction never ends, so writes since the last switch
     * to reading stay uncommitted.
     */
    public void close(){
        if ( mWriteableDB != null ){
            mWriteableDB.setTransactionSuccessful();
            mWriteableDB.endTransaction();
            mWriteableDB.close();
            mWriteableDB = null;
        }

        if ( mReadableDB != null ){
            mReadableDB.setTransactionSuccessful();
            mReadableDB.endTransaction();
            mReadableDB.close();
            mReadableDB = null;
        }
        mHelper.close();
    }

    /**
     * True when any row is stored under the current BSSID, whatever its key; rows under the empty
     * ssid do not count. The answer comes from getCount on a query limited to one row.
     */
    public boolean exist(){
        String[] projection= null;
        String selection    =  "(" + APLocationKVSConstants.SSID + EQUALS_SIGN + "\"" + mSSID + "\")";

        Cursor cursor= getReadableDatabase().query(APLocationKVSConstants.TABLE_NAME, projection, selection, null, null, null, null, "1");

        try {
            cursor.moveToNext();
            if (cursor.getCount() > 0) {
                return true;
            }
            else {
                return false;
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the value of the first matching row as bytes, or null when no row matches. The value
     * column is declared TEXT, but SQLite keeps blobs as stored, so byte[] values from put come
     * back intact.
     */
    public byte[] getBlob( String key, boolean bSSIDKey ) {

        Cursor cursor = getFirstCursor(key, bSSIDKey);

        try {
            boolean ret = cursor.moveToNext();
            if (ret) {
                byte[] buf = cursor.getBlob(VALUE_COLUMN_INDEX);
                return buf;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public String getString(String key, boolean bSSIDKey){
        Cursor cursor= getFirstCursor(key, bSSIDKey);

        try {
            boolean ret = cursor.moveToNext();
            if ( ret ){
                String buf = cursor.getString( VALUE_COLUMN_INDEX );
                return buf;
            }
        } finally {
            if ( cursor != null ) {
                cursor.close();
           }
        }
        return null;
    }

    /**
     * Updates the row with the same ssid and key, or inserts one if there is none; param.first
     * must be the String key and param.second a String or byte[]. With bSSIDKey true the row is
     * tied to the current BSSID, and the call throws if none was read; with false the row goes
     * under the empty ssid.
     */
    public void put( Pair param, boolean bSSIDKey ){
        String ssid;

        if ( bSSIDKey ){
            if ( mSSID == null ){
                throw APLocationKVS.<RuntimeException>rethrow(new Exception( SSID_ERROR));    //getBssid was failed.
            }
            ssid = mSSID;
        }
        else{
            ssid = "";
        }

        SQLiteDatabase db = getWritableDatabase();

        String[] columns = {BaseColumns._ID, APLocationKVSConstants.SSID, APLocationKVSConstants.KEY, APLocationKVSConstants.VALUE};
        String where =  "(" + APLocationKVSConstants.SSID + EQUALS_SIGN + "\"" + ssid + "\" ) "
                            + " AND " + "(" + APLocationKVSConstants.KEY +  EQUALS_SIGN + "\"" + (String)param.first + "\")";

        final Cursor cursor = db.query(APLocationKVSConstants.TABLE_NAME, columns, where, null, null, null, null);

        try {
            long    rowId       = 0;
            boolean isExistRow  = false;

            if (cursor.moveToNext()) {
                isExistRow = true;
                rowId = cursor.getLong(0);
            }

            if (isExistRow) {
                final ContentValues values = new ContentValues();
                values.put(APLocationKVSConstants.SSID,  ssid);

                values.put(APLocationKVSConstants.KEY, (String) param.first);
                // A value of any other type is left out, so the update keeps the old value and
                // rewrites only ssid and key.
                if (param.second instanceof String) {
                    values.put(APLocationKVSConstants.VALUE, (String) param.second);
                } else {
                    if (param.second instanceof byte[]) {
                        values.put(APLocationKVSConstants.VALUE, (byte[]) param.second);
                    }
                }
                db.update(APLocationKVSConstants.TABLE_NAME, values, BaseColumns._ID + EQUALS_SIGN + rowId, null);
            } else {
                final ContentValues values = new ContentValues();
                values.put(APLocationKVSConstants.SSID,  ssid);
                values.put(APLocationKVSConstants.KEY, (String) param.first);
                // With neither a String nor a byte[] no value is set, and the NOT NULL constraint
                // makes insertOrThrow throw.
                if (param.second instanceof String) {
                    values.put(APLocationKVSConstants.VALUE, (String) param.second);
                }
                else if (param.second instanceof byte[]){
                    values.put(APLocationKVSConstants.VALUE, (byte[])param.second);
                }

                db.insertOrThrow(APLocationKVSConstants.TABLE_NAME, null, values);

            }
        }
        finally{
            if ( cursor != null ) {
                cursor.close();
            }
        }
    }

    /**
     * Batch form of put for an ArrayList of Pair entries under one ssid. It reads all rows for
     * that ssid once, then for each pair scans them for a matching key and updates that row by
     * _ID, or inserts a new one. Matches are looked up among rows read before any insert of this
     * call, so a new key listed twice is inserted twice.
     */
    public void putArray(ArrayList array, boolean bSSIDKey) {
        String ssid;
        if (bSSIDKey) {
            if (mSSID == null) {
                throw APLocationKVS.<RuntimeException>rethrow(new Exception(SSID_ERROR));    //getBssid was failed.
            }
            ssid = mSSID;
        } else {
            ssid = "";
        }

        SQLiteDatabase db = getWritableDatabase();

        String[] columns = {BaseColumns._ID, APLocationKVSConstants.SSID, APLocationKVSConstants.KEY, APLocationKVSConstants.VALUE};
        String where = "(" + APLocationKVSConstants.SSID + EQUALS_SIGN + "\"" + ssid + "\" )";

        final Cursor cursor = db.query(APLocationKVSConstants.TABLE_NAME, columns, where, null, null, null, null);

        for (Object param : array) {
            long rowId = 0;
            boolean isExistRow = false;

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Column 2 is key in the projection; because String.equals is compared
                        // with pair.first, a key that is not a String never matches.
                        if (cursor.getString(2).equals(((Pair) param).first)) {
                            isExistRow = true;
                            rowId = cursor.getLong(0);
                            break;
                        }
                    } while (cursor.moveToNext());
                }
            }

            final ContentValues values = new ContentValues();
            values.put(APLocationKVSConstants.SSID, ssid);

            values.put(APLocationKVSConstants.KEY, (String) ((Pair) param).first);
            if (((Pair) param).second instanceof String) {
                values.put(APLocationKVSConstants.VALUE, (String) ((Pair) param).second);
            } else if (((Pair) param).second instanceof byte[]) {
                values.put(APLocationKVSConstants.VALUE, (byte[]) ((Pair) param).second);
            }
            if (isExistRow) {
                db.update(APLocationKVSConstants.TABLE_NAME, values, BaseColumns._ID + EQUALS_SIGN + rowId, null);
            } else {
                db.insertOrThrow(APLocationKVSConstants.TABLE_NAME, null, values);
            }
        }

        cursor.close();
    }

    /**
     * Deletes every row, per access point and shared alike; the deletion is committed at the next
     * read or close().
     */
    public void removeAll(){
        getWritableDatabase().delete(APLocationKVSConstants.TABLE_NAME, null, null);
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the Throwable is thrown as it is; because callers fix T
        // as RuntimeException, they need no throws clause.
        throw (T) thrown;
    }
}
