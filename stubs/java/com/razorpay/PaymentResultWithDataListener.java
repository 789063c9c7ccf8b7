// Stand-in for Razorpay Checkout's PaymentResultWithDataListener (com.razorpay).
package com.razorpay;

/** Implemented by the activity that opens Checkout; it hears the payment's outcome. */
public interface PaymentResultWithDataListener {
    void onPaymentSuccess(String razorpayPaymentId, PaymentData paymentData);

    void onPaymentError(int code, String response, PaymentData paymentData);
}
