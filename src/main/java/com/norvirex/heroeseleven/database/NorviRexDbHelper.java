/*
 * Opens the app's SQLite database through SQLiteOpenHelper and builds its schema from create and
 * drop statements that JsonToQuery reads from a raw JSON resource. Callers share one instance from
 * getInstance, created on the first call. When the stored version differs from DATABASE_VERSION in
 * either direction, onUpgrade first resets a stored sync time to 0. It then drops every table
 * except the preference table and reruns onCreate, so all other tables start empty. insert writes
 * a single preference row with replace-on-conflict and is used by that upgrade path.
 */
package com.norvirex.heroeseleven.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvirex.heroeseleven.R;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Database connection class.
 * This class takes care of opening the database if it exists,
 * creating it if it does not, and upgrading it as necessary.
 */
public class NorviRexDbHelper extends SQLiteOpenHelper {
    /**
     * Built once in the constructor; onCreate and onUpgrade both read their statements from it.
     */
    private JsonToQuery j2q;
    private SQLiteDatabase database;
    private Context context;

    /**
     * The first context passed to getInstance wins; later calls get this same helper whatever
     * context they pass.
     */
    private static NorviRexDbHelper sInstance;


    /**
     * synchronized so two threads making the first call cannot create two helpers.
     */
    public static synchronized NorviRexDbHelper getInstance(Context context) throws IOException, JSONException {
        if (sInstance == null) {
            sInstance = new NorviRexDbHelper(context);
        }
        return sInstance;
    }


    public static final String TAG = "NorviRexDbHelper";
    public static final String DATABASE_NAME = "cricacademy.db";
    /**
     * Changing this number makes existing installs run onUpgrade or onDowngrade on next open,
     * which rebuilds every non-preference table.
     */
    public static final int DATABASE_VERSION = 30;

    public NorviRexDbHelper(Context context) throws IOException, JSONException {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // A null context leaves j2q null, and onCreate would then throw, creating no tables.
        if (context != null) {
            j2q = new JsonToQuery(context.getResources(), R.raw.table_definition);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        this.database = db;
        Logger.d(TAG + " creating database...");

        // A failure is rethrown, so the open fails, the version is not recorded and creation runs
        // again at the next open.
        try {
            String[] statement = j2q.getCreateTableQueries();
            for (String query : statement) {
                Logger.d(TAG + " executing query:\n" + query);
                db.execSQL(query);
            }
            Logger.d(TAG + " database created...");
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            throw new SQLiteException(TAG + " could not create the tables", e);
        } catch (Exception e) {
            e.printStackTrace();
            throw new SQLiteException(TAG + " could not create the tables", e);
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.d("onUpgrade oldVersion " + oldVersion + " newVersion " + newVersion);
        Logger.d(TAG + " upgrading database");
        try {
            // Written before the drops, while the preference table still exists. insert runs its
            // own nested transaction and catches SQLiteException, so a failed write does not stop
            // the upgrade.
            insert(db, "sync_date_time", 0L);
            String[] statement = j2q.getDropTableQueries();
            Logger.d("dropTableQueries size " + statement.length);
            Logger.d("dropTableQueries " + statement);
            for (String query : statement) {
                Logger.d(TAG + " dropping table:\n" + query);
                // Preferences survive the upgrade
                if (!query.contains(NorviRexContract.AppPreference.TABLE))
                    db.execSQL(query);
            }
            Logger.d(TAG + " tables are dropped...");
        } catch (JSONException e) {
            e.printStackTrace();
            throw new SQLiteException(TAG + " could not drop the tables", e);
        } catch (Exception e) {
            e.printStackTrace();
            throw new SQLiteException(TAG + " could not drop the tables", e);
        }
        // Recreates the dropped tables from the same definitions. SQLiteOpenHelper runs this
        // callback inside a transaction, so an exception from onCreate rolls back the drops as
        // well.
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Sends a lower stored version down the same drop-and-recreate path, instead of the
        // exception SQLiteOpenHelper throws by default on downgrade.
        onUpgrade(db, oldVersion, newVersion);
    }


    /**
     * Returns a list holding the one row id from the insert, cast to int, or an empty list if an
     * SQLiteException was caught. Other exceptions propagate after the transaction is ended.
     */
    public ArrayList<Integer> insert(SQLiteDatabase database, String key, Long value) {
        long prefID = 0;
        ContentValues contentValues = new ContentValues();
        contentValues.put(NorviRexContract.AppPreference.C_KEY, key);
        contentValues.put(NorviRexContract.AppPreference.C_VALUE, value);


        ArrayList<Integer> prefIds = new ArrayList<>();
        try {
            database.beginTransaction();
            // With CONFLICT_REPLACE, a row that clashes on a unique or primary key column is
            // deleted and the new one inserted in its place.
            prefID = database.insertWithOnConflict(NorviRexContract.AppPreference.TABLE, "", contentValues,SQLiteDatabase.CONFLICT_REPLACE);
            Logger.d("SERVER DATE TIME ID "+prefID);
            prefIds.add((int) prefID);

            database.setTransactionSuccessful();

        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; after a caught
            // exception the insert is rolled back.
            database.endTransaction();
        }

        return prefIds;
    }
}
