// Stand-in for the Paytm PG SDK's PaytmPGService (com.paytm.pgsdk): billing, answers unpaid.
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * There is no payment gateway in this build: a transaction is never paid. It answers, on the main
 * thread, onTransactionCancel with a failure response for the order (STATUS TXN_FAILURE, RESPCODE
 * other than "01"). Test hook: testResponse(bundle), called by a test only, makes the NEXT
 * transaction answer onTransactionResponse(bundle) instead.
 */
public class PaytmPGService {
    private static Bundle nextTestResponse;
    private PaytmOrder order;

    /** Tests only: the next transaction answers onTransactionResponse with this response. */
    public static synchronized void testResponse(Bundle response) {
        nextTestResponse = response;
    }

    private static synchronized Bundle takeTestResponse() {
        Bundle response = nextTestResponse;
        nextTestResponse = null;
        return response;
    }

    public static PaytmPGService getStagingService() {
        return new PaytmPGService();
    }

    /**
     * Same as staging here; the SDK's production service talks to the live gateway.
     */
    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    /** clientCertificate: the caller passes null; no certificate is used here. */
    public void initialize(PaytmOrder order, Object clientCertificate) {
        this.order = order;
    }

    /**
     * hideHeader and sendAllChecksumResponseParamsToPG are ignored here.
     */
    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
                                        final PaytmPaymentTransactionCallback callback) {
        final Bundle testResponse = takeTestResponse();
        final Bundle failure = new Bundle();
        if (order != null) {
            failure.putString("MID", String.valueOf(order.getRequestParamMap().get("MID")));
            failure.putString("ORDERID", String.valueOf(order.getRequestParamMap().get("ORDER_ID")));
            failure.putString("TXNAMOUNT", String.valueOf(order.getRequestParamMap().get("TXN_AMOUNT")));
        }
        failure.putString("STATUS", "TXN_FAILURE");
        failure.putString("RESPCODE", "141");
        failure.putString("RESPMSG", "Transaction cancelled: no payment gateway is available");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (testResponse != null) callback.onTransactionResponse(testResponse);
            else callback.onTransactionCancel("Transaction cancelled", failure);
        });
    }
}
