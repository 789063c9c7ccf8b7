/*
 * Reduces a pagination block to numbers. fromJson reads the next and previous URLs and a server
 * time, and the constructor pulls the "pageno" and "datetime" query parameters out of each URL.
 * fromJson returns null when all three are absent, and hasNextPage and hasPreviousPage only report
 * page numbers above zero.
 */
package com.norvirex.heroeseleven.api.response;

import android.net.Uri;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

public class Page {

    /**
     * A page number stays 0 when its URL is absent and becomes -1 when the URL lacks a numeric
     * pageno; either way the matching has-page check is false.
     */
    private long nextPage;
    private long previousPage;
    private long serverdatetime;
    private long datetime;
    private static Gson gson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create();

    public Page(String nextUrl, String previousUrl, Long serverDateTime) {
        if (nextUrl != null) {
            Uri nextUri = Uri.parse(nextUrl);
            String nextPageStr = nextUri.getQueryParameter("pageno");

            try {
                // Long.valueOf throws NumberFormatException for a missing (null) or non-numeric
                // value, so "?pageno=3" gives 3 and "?pageno=x" gives -1.
                nextPage = Long.valueOf(nextPageStr);
            } catch (NumberFormatException e) {
                nextPage = -1;
            }
            try {
                datetime = Long.valueOf(nextUri.getQueryParameter("datetime"));
            } catch (NumberFormatException e) {
                datetime = -1;
            }
        }

        if (previousUrl != null) {
            Uri previousUri = Uri.parse(previousUrl);
            String previousPageStr = previousUri.getQueryParameter("pageno");

            try {
                previousPage = Long.valueOf(previousPageStr);
            } catch (NumberFormatException e) {
                previousPage = -1;
            }
            try {
                // The previous URL is read after the next one, so its datetime overwrites the next
                // URL's when both are present.
                datetime = Long.valueOf(previousUri.getQueryParameter("datetime"));
            } catch (NumberFormatException e) {
                datetime = -1;
            }
        }

        // Zero is the default fromJson uses for a missing server time, so it leaves serverdatetime
        // at 0.
        if (serverDateTime != 0) {
            setServerdatetime(serverDateTime);

        }

    }

    public static Page fromJson(JsonObject json) {
        String nextUrl = null;
        // A JSON null is treated the same as a missing key.
        if (json.has("next") && !json.get("next").isJsonNull()) {
            nextUrl = json.get("next").getAsString();
        }

        String previousUrl = null;
        if (json.has("previous") && !json.get("previous").isJsonNull()) {
            previousUrl = json.get("previous").getAsString();
        }

        Long serverDateTime = 0L;
        if (json.has("serverdatetime")) {
            serverDateTime = json.get("serverdatetime").getAsLong();
        }

        if (nextUrl != null || previousUrl != null || serverDateTime != 0) {
            return new Page(nextUrl, previousUrl, serverDateTime);
        }
        return null;
    }

    public long getServerdatetime() {
        return serverdatetime;
    }

    public void setServerdatetime(long serverdatetime) {
        this.serverdatetime = serverdatetime;
    }

    public long getNextPage() {
        return nextPage;
    }

    public long getPreviousPage() {
        return previousPage;
    }

    public boolean hasNextPage() {
        return nextPage > 0;
    }

    public boolean hasPreviousPage() {
        return previousPage > 0;
    }

    public long getDatetime() {
        return datetime;
    }

    @Override
    public String toString() {
        return gson.toJson(this);
    }
}
