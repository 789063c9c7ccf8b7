/*
 * PreferenceUtil keeps key/value settings as rows of an SQLite preference table rather than in
 * SharedPreferences. Writes go through the shared NorviRex.database insert, while reads and
 * deletes open the helper's writable database and wrap their work in a transaction. Every read
 * comes back as text, and the typed getters parse it, with an empty string meaning no value. Each
 * getInstance call builds a new object around a new NorviRexDbHelper.
 */
package com.norvirex.heroeseleven.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.norvirex.heroeseleven.NorviRex;
import com.norvirex.heroeseleven.database.NorviRexContract;
import com.norvirex.heroeseleven.database.NorviRexDbHelper;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.WeakHashMap;

import org.json.JSONException;

/**
 * Loads and saves preference values in the app preference table of the local database.
 */
public class PreferenceUtil {

    private static WeakHashMap<String, PreferenceUtil> preferenceUtilHashMap = new WeakHashMap<String, PreferenceUtil>();
    private NorviRexDbHelper dbHelper;
    private SQLiteDatabase database;

    /**
     * Creates a new instance backed by the preference table; prefName is not used.
     *
     * @return new instance, or null if it could not be created
     */
    public static PreferenceUtil getInstance(Context context, String prefName) {
        try {
            return new PreferenceUtil(context);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private SharedPreferences pref;

    /**
     * Only the helper is created here, so no database is opened until the first read or delete
     * calls getWritableDatabase.
     */
    public PreferenceUtil(Context context) throws IOException, JSONException {
        dbHelper = new NorviRexDbHelper( context );
    }

    public void clearAll() {
        deleteAllPref();
    }


    public void removePreference(String key) {
        deletePref( key );
    }

    public void putBoolean(String key, boolean value) {
        insertPrefValue( key, value );
    }

    public void putString(String key, String value) {
        insertPrefValue( key, value );
    }


    public void putLong(String key, Long value) {
        insertPrefValue( key, value );
    }

    public void putDouble(String key, Double value) {
        insertPrefValue( key, value );
    }

    public void putInteger(String key, Integer value){
        insertPrefValue( key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        // getPrefValue always returns a String, so this cast holds; an empty string returns the
        // default, and any other text except "0" counts as true, e.g. "1" gives true.
        String status = (String) getPrefValue( key );
        if ( status.equalsIgnoreCase( "" ) ) {
            return defaultValue;
        } else {
            return !status.equalsIgnoreCase( "0" );
        }
    }

    public String getString(String key) {
        return (String) getPrefValue( key );
    }

    /**
     * The int default is widened to long; non-empty text goes to Long.parseLong, so text that is
     * not a whole number throws NumberFormatException.
     */
    public long getLong(String key, int defaultValue) {
        Object obj = getPrefValue( key );
        if ( String.valueOf( obj ).equalsIgnoreCase( "" ) ) {
            return defaultValue;
        } else {
            Logger.d( "obj " + obj );
            return Long.parseLong( obj.toString() );
        }
    }


    public int getInteger(String key) {
        Object obj = getPrefValue( key );

        Logger.d( "obj " + obj );
        // Both the null check and the empty check give 0; because getPrefValue returns text, the
        // String branch is the one taken, e.g. a stored 42 is read as "42" and parsed to 42.
        if ( obj == null ) {
            return 0;
        }
        if ( String.valueOf( obj ).equalsIgnoreCase( "" ) ) {
            return 0;
        } else {
            if ( obj instanceof String ) {
                return Integer.parseInt( obj.toString() );
            } else {
                return (Integer) obj;
            }
        }
    }

    public double getDouble(String key) {
        Object obj = getPrefValue( key );
        Logger.d( "obj " + obj );
        // An absent value gives 0.0; otherwise the text is parsed, e.g. a stored 2.5 reads back as
        // "2.5" and becomes 2.5.
        if ( String.valueOf( obj ).equalsIgnoreCase( "" ) ) {
            return 0;
        } else {
            if ( obj instanceof String ) {
                return Double.parseDouble( obj.toString() );
            } else {
                return (Double) obj;
            }
        }
    }

    private void insertPrefValue(String sKey, Object oValue) {
        ContentValues values = new ContentValues();
        values.put(NorviRexContract.AppPreference.C_KEY, sKey);

        // The value column gets the type matching oValue; SQLite stores a Boolean as 1 or 0, which
        // getBoolean later reads as "1" or "0". A null value matches no branch, so only the key is
        // put.
        if (oValue instanceof Boolean) {
            values.put(NorviRexContract.AppPreference.C_VALUE, (Boolean) oValue);
        } else if (oValue instanceof String) {
            values.put(NorviRexContract.AppPreference.C_VALUE, (String) oValue);
        } else if (oValue instanceof Long) {
            values.put(NorviRexContract.AppPreference.C_VALUE, (Long) oValue);
        } else if (oValue instanceof Integer) {
            values.put(NorviRexContract.AppPreference.C_VALUE, (Integer) oValue);
        } else if (oValue instanceof Double) {
            values.put(NorviRexContract.AppPreference.C_VALUE, (Double) oValue);
        }
        // This write uses NorviRex.database instead of dbHelper, so writes and reads go through
        // different database objects.
        NorviRex.database.insert(NorviRexContract.AppPreference.TABLE, new ContentValues[]{values});
    }

    // Get the value for the key from the app preference table
    private Object getPrefValue(String key) {
        // Starts as "" and stays "" when no row matches, the query fails or the stored value is
        // NULL, which every getter treats as absent.
        String sQuery = "";
        String value = "";
        try {
            database = dbHelper.getWritableDatabase();
            sQuery +=  "SELECT *  FROM tbl_AppPreference WHERE key=?";

            try {
                database.beginTransaction();
                Cursor cursor = database.rawQuery(sQuery, new String[]{String.valueOf(key)});
                // When the key matches several rows, only the first row the query returns is used.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    value = cursor.getString(cursor.getColumnIndex(NorviRexContract.AppPreference.C_VALUE));
                }
                cursor.close();
                // Marking the transaction successful lets endTransaction commit; if an
                // SQLiteException skips this step, the transaction is rolled back and value keeps
                // whatever was set before the failure.
                database.setTransactionSuccessful();
            } catch (SQLiteException se) {
                se.printStackTrace();
            } finally {
                database.endTransaction();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cursor.getString yields null for a NULL column, which is mapped to "" so callers see the
        // same result as a missing key.
        return value == null ? "" : value;
    }


    private void deletePref(String key) {
        database = dbHelper.getWritableDatabase();
        try {
            database.beginTransaction();
            // Removes every row stored under this key, so a key inserted more than once is fully
            // cleared.
            database.delete(NorviRexContract.AppPreference.TABLE, NorviRexContract.AppPreference.C_KEY + "=?", new String[]{String.valueOf(key)});
            database.setTransactionSuccessful();
        } catch (SQLiteException se) {
            se.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    private void deleteAllPref() {
        database = dbHelper.getWritableDatabase();
        try {
            database.beginTransaction();
            String query = "DELETE FROM tbl_AppPreference";
            // Deletes all preference rows regardless of key.
            database.execSQL(query);
            database.setTransactionSuccessful();
        } catch (SQLiteException se) {
            se.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }
}
