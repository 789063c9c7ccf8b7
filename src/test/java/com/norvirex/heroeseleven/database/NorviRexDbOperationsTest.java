/*
 * Inserts rows into the country and city tables through the model classes and checks what the
 * database's read queries give back. Each test builds ContentValues with the country or city
 * helper, inserts them as one array, then reads them back through getCountries,
 * getCountryIdFromCode or getCitiesOfCountry.
 */
package com.norvirex.heroeseleven.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.norvirex.heroeseleven.NorviRex;
import com.norvirex.heroeseleven.model.City;
import com.norvirex.heroeseleven.model.Country;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The database made from res/raw/table_definition. */
@RunWith(RobolectricTestRunner.class)
public class NorviRexDbOperationsTest {

    /**
     * Sends a JSON object through the Country model, so the row carries exactly the columns that
     * model writes. The mobile length limits are fixed at 10 and 8, and no test here reads them.
     */
    private static ContentValues country(int id, String name, String code, int active) throws Exception {
        return new Country(new JSONObject().put("country_id", id).put("country_name", name).put("country_code", code)
                .put("mobile_max_length", 10).put("mobile_min_length", 8).put("is_active", active)).getContentValue();
    }

    /**
     * Builds the row the same way through City. state_id is always 1, because the lookups here go
     * by country.
     */
    private static ContentValues city(int id, String name, int countryId, int active) throws Exception {
        return new City(new JSONObject().put("city_id", id).put("city_name", name).put("country_id", countryId)
                .put("state_id", 1).put("is_active", active)).getContentValue();
    }

    @Test
    public void readsBackActiveCountriesDefaultFirst() throws Exception {
        NorviRexDbOperations database = NorviRex.getApp().getDatabase();
        database.insert(NorviRexContract.CountryMaster.TABLE, new ContentValues[]{
                country(5, "India", "+91", 1), country(3, "Australia", "+61", 1),
                country(1, "Zambia", "+260", 1), country(9, "Hidden", "+99", 0)});
        // The is_active 0 row (id 9) must be dropped, leaving 3 of the 4 rows. Id 1 must come
        // first and the rest in name order. By name alone Zambia would sort last, so its first
        // place is not alphabetical.
        ArrayList<Country> countries = database.getCountries();
        assertEquals(3, countries.size());
        assertEquals(1, countries.get(0).getPk_CountryId());
        assertEquals("Australia", countries.get(1).getCountryName());
        assertEquals("India", countries.get(2).getCountryName());
        // +91 maps back to India's id 5.
        assertEquals(5, database.getCountryIdFromCode("+91"));
    }

    @Test
    public void citiesOfACountryAreItsActiveOnes() throws Exception {
        NorviRexDbOperations database = NorviRex.getApp().getDatabase();
        database.insert(NorviRexContract.CityMaster.TABLE, new ContentValues[]{
                city(1, "Pune", 5, 1), city(2, "Closed Town", 5, 0), city(3, "Sydney", 3, 1)});
        // Country 5 holds Pune and Closed Town, but Closed Town is inactive and Sydney belongs to
        // country 3, so only Pune remains.
        ArrayList<City> cities = database.getCitiesOfCountry(5);
        assertEquals(1, cities.size());
        assertEquals("Pune", cities.get(0).getCityName());
    }
}
