/*
 * Adapts a list of country names to a spinner using the platform's stock item and dropdown
 * layouts.
 */
package com.norvirex.heroeseleven.login;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Rows of the country picker: one country name each.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

    public SpinnerAdapter(Context context, ArrayList<String> countries) {
        // A null list becomes an empty one, so the adapter starts with no rows.
        super(context, android.R.layout.simple_spinner_item, countries != null ? countries : new ArrayList<String>());
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
