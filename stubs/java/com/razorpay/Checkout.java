// Stand-in for Razorpay Checkout's Checkout (com.razorpay): billing, answers unpaid.
package com.razorpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * There is no payment gateway in this build: open() never takes a payment. The opening activity
 * (a PaymentResultWithDataListener) hears, on the main thread, onPaymentError(PAYMENT_CANCELED, ...).
 * Test hook: testSucceed(paymentId), called by a test only, makes the NEXT open() answer
 * onPaymentSuccess(paymentId, data) instead.
 */
public class Checkout {
    /** The stand-in's own code for a payment that was not made. */
    public static final int PAYMENT_CANCELED = 0;

    private static String nextTestPaymentId;

    /** Tests only: the next open() answers success with this payment id. */
    public static synchronized void testSucceed(String paymentId) {
        nextTestPaymentId = paymentId;
    }

    private static synchronized String takeTestPaymentId() {
        String paymentId = nextTestPaymentId;
        nextTestPaymentId = null;
        return paymentId;
    }

    public void open(Activity activity, JSONObject options) {
        if (!(activity instanceof PaymentResultWithDataListener)) return;
        final PaymentResultWithDataListener listener = (PaymentResultWithDataListener) activity;
        final String paymentId = takeTestPaymentId();
        final JSONObject data = new JSONObject();
        try {
            if (paymentId != null) data.put("razorpay_payment_id", paymentId);
            if (options.has("order_id")) data.put("razorpay_order_id", options.opt("order_id"));
            if (options.has("subscription_id")) data.put("razorpay_subscription_id", options.opt("subscription_id"));
        } catch (Exception ignored) {
        }
        // No checkout screen opens; the result is only posted.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (paymentId != null) listener.onPaymentSuccess(paymentId, new PaymentData(data));
            else listener.onPaymentError(PAYMENT_CANCELED, "Payment cancelled: no payment gateway is available", new PaymentData(data));
        });
    }
}
