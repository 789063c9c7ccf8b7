/*
 * Runs the app's SQLite reads and writes through NorviRexDbHelper: generic insert, update and
 * delete-all helpers plus lookups over the country, city, state, ground, user and team-mapping
 * tables. Every method fetches a database from the helper and stores it in the shared database
 * field before using it. Most methods wrap their work in begin, setTransactionSuccessful and a
 * finally endTransaction, and catch SQLiteException by printing it. Such methods hand back a
 * default instead (empty list, 0, -1, "" or null), and a failed write is rolled back. Lookups by
 * id or name read only the first matching row.
 */
package com.norvirex.heroeseleven.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.norvirex.heroeseleven.model.City;
import com.norvirex.heroeseleven.model.Country;
import com.norvirex.heroeseleven.model.User;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class NorviRexDbOperations {

    private NorviRexDbHelper dbHelper;

    /**
     * Not opened in the constructor; reassigned at the start of every method.
     */
    private SQLiteDatabase database;

    private Context context;

    /**
     * Only builds the helper; no database is opened until a method asks the helper for one.
     */
    public NorviRexDbOperations(Context context) throws IOException, JSONException {
        this.context = context;
        dbHelper = new NorviRexDbHelper(context);

    }

    /**
     * Order "pk_countryID>1,countryName" sorts on a boolean first: ids 1, 2, 3 named X, B, A give
     * X (expression 0) first, then A and B by name. No transaction or catch here, so
     * SQLiteException reaches the caller.
     */
    public ArrayList<Country> getCountries() {
        database = dbHelper.getReadableDatabase();
        ArrayList<Country> countryArrayList = new ArrayList<>();
        Cursor cursor = database.query(NorviRexContract.CountryMaster.TABLE, null,
                NorviRexContract.CountryMaster.C_ISACTIVE + "=?", new String[]{"1"},
                null, null, "pk_countryID>1,countryName");
        if (cursor == null)
            return countryArrayList;
        while (cursor.moveToNext()) {
            countryArrayList.add(new Country(cursor));
        }
        cursor.close();

        return countryArrayList;
    }

    public ArrayList<Integer> insert(String tableName, ContentValues value) {
        return insert(tableName, new ContentValues[]{value});
    }

    /**
     * Null or empty input returns an empty list without opening the database. CONFLICT_REPLACE
     * makes a row that clashes on a unique key replace the stored row. Each id is cast to int, and
     * insertWithOnConflict gives -1 for a row it could not insert. On SQLiteException all rows are
     * rolled back, but the list keeps ids collected before the failure.
     */
    public ArrayList<Integer> insert(String tableName, ContentValues[] values) {
        if (values == null || values.length == 0) {
            return new ArrayList<>();
        }
        ArrayList<Integer> rowIds = new ArrayList<>();
        database = dbHelper.getWritableDatabase();
        try {
            database.beginTransaction();
            for (ContentValues value : values) {
                rowIds.add((int) database.insertWithOnConflict(tableName, "", value, SQLiteDatabase.CONFLICT_REPLACE));
            }
            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return rowIds;
    }

    public void deleteTableData(String tableName) {
        database = dbHelper.getWritableDatabase();
        try {
            database.beginTransaction();
            // A where clause of "1" matches every row; passing a non-null clause also makes delete
            // return the number of removed rows.
            int deletedRows = database.delete(tableName, "1", null);
            Logger.d("tableName record deleted " + deletedRows);
            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * The columns array supplies the values bound to ? placeholders in where. Null values return 0
     * without touching the database, and 0 is also returned when the update throws.
     */
    public Integer update(String tableName, ContentValues values, String where, String[] columns) {
        if (values == null) return 0;
        int updatedRows = 0;
        database = dbHelper.getWritableDatabase();
        try {
            database.beginTransaction();
            updatedRows = database.updateWithOnConflict(tableName, values, where, columns, SQLiteDatabase.CONFLICT_REPLACE);
            Logger.d("Updated records " + updatedRows);
            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return updatedRows;
    }


    /**
     * Method to get the list of cities
     */
    public ArrayList<City> getCities() {

        // Returns only rows whose active flag equals '1'; "==" is SQLite's equality operator.
        ArrayList<City> cityArrayList = new ArrayList<>();
        database = dbHelper.getWritableDatabase();
        try {
            database.beginTransaction();
            Cursor cursor = database.query(false, NorviRexContract.CityMaster.TABLE, null,
                    NorviRexContract.CityMaster.C_ISACTIVE + "=='1'", null, null, null, null, null);
            // moveToFirst is false for an empty result, which leaves the list empty.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    City city = new City(cursor);
                    cityArrayList.add(city);
                } while (cursor.moveToNext());
                cursor.close();
            }
            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }

        return cityArrayList;
    }

    /**
     * Method to get the list of cities for the specific country
     *
     * @param countryId countryId
     */
    public ArrayList<City> getCitiesOfCountry(int countryId) {
        // The id is written into the clause as a quoted literal: countryId 5 adds "=='5'" to the
        // country column, joined to the active test by AND.
        ArrayList<City> cityArrayList = new ArrayList<>();
        database = dbHelper.getWritableDatabase();
        try {
            database.beginTransaction();
            Cursor cursor = database.query(false, NorviRexContract.CityMaster.TABLE, null,
                    NorviRexContract.CityMaster.C_ISACTIVE + "=='1' And " + NorviRexContract.CityMaster.C_FK_COUNTRYID + "=='" + countryId + "'", null, null, null, null, null);
            Logger.d("cursor size " + cursor.getCount());
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    City city = new City(cursor);
                    cityArrayList.add(city);
                } while (cursor.moveToNext());
                cursor.close();
            }
            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }

        return cityArrayList;
    }


    /**
     * The name is bound to a LIKE pattern; with no % or _ in it, this is an exact match except
     * that ASCII letter case is ignored. A null name becomes the text "null". No match leaves 0.
     */
    public int getCityIdFromCity(String cityName) {
        int cityId = 0;
        database = dbHelper.getWritableDatabase();
        try {
            database.beginTransaction();
            Cursor cursor = database.query(false, NorviRexContract.CityMaster.TABLE, null,
                    NorviRexContract.CityMaster.C_CITYNAME + " Like ?", new String[]{String.valueOf(cityName)},
                    null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {

                cityId = cursor.getInt(cursor.getColumnIndex(NorviRexContract.CityMaster.C_PK_CITYID));
                cursor.close();
            }
            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return cityId;
    }

    /**
     * Returns "" when no city has this id.
     */
    public String getCityFromId(int cityId) {
        String cityString = "";
        database = dbHelper.getWritableDatabase();
        try {
            database.beginTransaction();
            Cursor cursor = database.query(false, NorviRexContract.CityMaster.TABLE, null,
                    NorviRexContract.CityMaster.C_PK_CITYID + "=='" + cityId + "'", null,
                    null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {

                cityString = cursor.getString(cursor.getColumnIndex(NorviRexContract.CityMaster.C_CITYNAME));
                cursor.close();
            }
            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return cityString;
    }

    /**
     * Same lookup pattern as getCityFromId, against the state table; "" when absent.
     */
    public String getStateFromId(int stateId) {
        String stateName = "";
        database = dbHelper.getWritableDatabase();
        try {
            database.beginTransaction();
            Cursor cursor = database.query(false, NorviRexContract.StateMaster.TABLE, null,
                    NorviRexContract.StateMaster.C_PK_STATEID + "=='" + stateId + "'", null,
                    null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {

                stateName = cursor.getString(cursor.getColumnIndex(NorviRexContract.StateMaster.C_STATENAME));
                cursor.close();
            }
            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return stateName;
    }

    /**
     * Unlike the city lookups, -1 marks "not found" or a failed query, so 0 can be a real id here.
     */
    public int getCountryIdFromCode(String countryCode) {
        int countryId = -1;
        database = dbHelper.getWritableDatabase();
        try {
            database.beginTransaction();
            Cursor cursor = database.query(false, NorviRexContract.CountryMaster.TABLE, null,
                    NorviRexContract.CountryMaster.C_COUNTRYCODE + "==?", new String[]{String.valueOf(countryCode)},
                    null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {

                countryId = cursor.getInt(cursor.getColumnIndex(NorviRexContract.CountryMaster.C_PK_COUNTRYID));
                cursor.close();
            }
            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return countryId;
    }

    /**
     * Returns the ground's city foreign key, or 0 when the ground is absent.
     */
    public int getCityIdFromGroundId(int groundId) {
        int cityId = 0;
        database = dbHelper.getWritableDatabase();
        try {
            database.beginTransaction();
            Cursor cursor = database.query(false, NorviRexContract.GroundMaster.TABLE, null,
                    NorviRexContract.GroundMaster.C_PK_GROUNDID + "=='" + groundId + "'", null,
                    null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                cityId = cursor.getInt(cursor.getColumnIndex(NorviRexContract.GroundMaster.C_FK_CITYID));
                cursor.close();
            }
            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return cityId;
    }

    /**
     * Returns "" when no ground has this id.
     */
    public String getGroundFromId(int groundId) {
        String groundName = "";
        database = dbHelper.getWritableDatabase();
        try {
            database.beginTransaction();
            Cursor cursor = database.query(false, NorviRexContract.GroundMaster.TABLE, null,
                    NorviRexContract.GroundMaster.C_PK_GROUNDID + "=='" + groundId + "'", null,
                    null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {

                groundName = cursor.getString(cursor.getColumnIndex(NorviRexContract.GroundMaster.C_GROUNDNAME));
                cursor.close();
            }
            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return groundName;
    }

    /**
     * Deletes every user except the saved one: userId 7 gives the clause "... NOT IN (7)". A null
     * user deletes nothing but still commits the empty transaction.
     */
    public void deleteUserMaster(User savedUser) {
        database = dbHelper.getWritableDatabase();
        int deletedRows = 0;
        try {
            database.beginTransaction();
            if (savedUser != null) {
                deletedRows = database.delete(NorviRexContract.UserMaster.TABLE, NorviRexContract.UserMaster.C_PK_USERID + " NOT IN (" + savedUser.getUserId() + ")", null);

                Logger.d("DELETE USERS " + deletedRows);
            }
            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Users must go first: their delete finds ids through the mapping rows for this team, so
     * clearing the mapping first would leave those users in place. Both deletes share one
     * transaction and roll back together on SQLiteException.
     */
    public void deleteTeamPlayers(int teamId) {
        database = dbHelper.getWritableDatabase();
        try {
            database.beginTransaction();
            String usersQuery = "Delete from tbl_userMaster where pk_userID IN (Select fk_playerID from tbl_TeamPlayerMapping where fk_teamID ="
                    + teamId + ")";

            String mappingQuery = "Delete from tbl_TeamPlayerMapping where fk_teamID =" + teamId;
            database.execSQL(usersQuery);
            database.execSQL(mappingQuery);

            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns null when no country has this id or the query throws; the first matching row is
     * read.
     */
    public Country getCountryById(int countryId) {
        database = dbHelper.getWritableDatabase();
        Country country = null;
        try {
            database.beginTransaction();
            Cursor cursor = database.query(false, NorviRexContract.CountryMaster.TABLE, null,
                    NorviRexContract.CountryMaster.C_PK_COUNTRYID + "=='" + countryId + "'", null, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                country = new Country(cursor);
                Logger.d("length " + country.getMobileMaxLength());
                cursor.close();
            }
            database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return country;
    }
}
