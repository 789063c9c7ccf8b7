/*
 * Feeds hand-built Retrofit responses and failures straight into a CallbackAdapter and checks what
 * reaches onApiResponse. The anonymous adapter stores the last error and base response in fields
 * and counts calls, so each test reads the outcome right after onResponse or onFailure. A true
 * status gives a BaseResponse with no error, a false status gives the error object's code and
 * message, and HTTP errors and failures give code -2.
 */
package com.norvirex.heroeseleven.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvirex.heroeseleven.NorviRex;
import com.norvirex.heroeseleven.api.response.BaseResponse;
import com.norvirex.heroeseleven.api.response.ErrorResponse;
import com.norvirex.heroeseleven.api.response.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class CallbackAdapterTest {
    private ErrorResponse error;
    private BaseResponse base;
    /**
     * Counts onApiResponse calls, so a test can tell one delivery per event from none at all.
     */
    private int calls;

    private final CallbackAdapter callback = new CallbackAdapter() {
        @Override
        public void onApiResponse(ErrorResponse errorResponse, BaseResponse baseResponse) {
            calls++;
            error = errorResponse;
            base = baseResponse;
        }
    };

    /**
     * The call is never executed here: it only gives onResponse and onFailure a Call, and gives
     * the cancel test something to check with isCanceled.
     */
    private Call<JsonObject> call() {
        return NorviRex.apiClient.signOut("udid", "token");
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private static ResponseBody body(String text) {
        return ResponseBody.create(MediaType.get("application/json"), text);
    }

    @Test
    public void trueStatusGivesTheResponseWithItsPage() {
        // The next link's query holds pageno=3 and datetime=1700000000, which the page reports as
        // next page 3 and datetime; serverdatetime comes from its own field.
        callback.onResponse(call(), Response.success(json("{status:true, data:{id:7}, access_token:'abc',"
                + " page:{next:'http://127.0.0.1/api/x?pageno=3&datetime=1700000000', serverdatetime:1700000001}}")));
        assertNull(error);
        assertEquals("abc", base.getAccessToken());
        Page page = base.getPage();
        assertEquals(3, page.getNextPage());
        assertEquals(1700000000L, page.getDatetime());
        assertEquals(1700000001L, page.getServerdatetime());
    }

    @Test
    public void lastPageHasNoNextPage() {
        // With no next link the next page is 0, which marks the last page.
        callback.onResponse(call(), Response.success(json("{status:true, data:[], page:{serverdatetime:5}}")));
        assertEquals(0, base.getPage().getNextPage());
    }

    @Test
    public void firstPageWithANullPreviousLinkHasItsNextPage() {
        callback.onResponse(call(), Response.success(json("{status:true, data:[],"
                + " page:{next:'http://127.0.0.1/api/x?pageno=2', previous:null, serverdatetime:5}}")));
        assertEquals(2, base.getPage().getNextPage());
        assertEquals(0, base.getPage().getPreviousPage());
    }

    @Test
    public void falseStatusGivesTheErrorOfItsErrorObject() {
        callback.onResponse(call(), Response.success(json("{status:false, error:{code:12, message:'Wrong OTP'}}")));
        assertNull(base);
        assertEquals(12, error.getCode());
        assertEquals("Wrong OTP", error.getMessage());
    }

    @Test
    public void serverErrorAndFailureGiveMinusTwo() {
        // A 500 response and an IOException both end as code -2, and calls reaching 2 shows that
        // each one delivered exactly one result.
        callback.onResponse(call(), Response.error(500, body("oops")));
        assertEquals(-2, error.getCode());
        callback.onFailure(call(), new IOException("refused"));
        assertEquals(-2, error.getCode());
        assertEquals(2, calls);
    }

    @Test
    public void cancelledCallIsIgnored() {
        Call<JsonObject> call = call();
        // Enqueueing under a tag lets cancelCall find this call; a response that arrives
        // afterwards must be dropped, which leaves calls at 0.
        ApiCallManager.enqueue("tag", call, callback);
        ApiCallManager.cancelCall("tag");
        assertTrue(call.isCanceled());
        callback.onResponse(call, Response.success(json("{status:true, data:{}}")));
        assertEquals(0, calls);
    }
}
