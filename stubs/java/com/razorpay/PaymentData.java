// Stand-in for Razorpay Checkout's PaymentData (com.razorpay).
package com.razorpay;

import org.json.JSONObject;

/** The payment's result fields (razorpay_payment_id, razorpay_order_id, ...). */
public class PaymentData {
    private final JSONObject data;

    public PaymentData(JSONObject data) {
        this.data = data;
    }

    public JSONObject getData() {
        return data;
    }
}
