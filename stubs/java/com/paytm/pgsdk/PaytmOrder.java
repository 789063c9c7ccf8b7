// Stand-in for the Paytm PG SDK's PaytmOrder (com.paytm.pgsdk).
package com.paytm.pgsdk;

import java.util.HashMap;
import java.util.Map;

/** The order's request parameters (MID, ORDER_ID, TXN_AMOUNT, CHECKSUMHASH, ...). */
public class PaytmOrder {
    private final Map<String, Object> requestParamMap;

    public PaytmOrder(Map<String, ?> requestParamMap) {
        this.requestParamMap = new HashMap<>(requestParamMap);
    }

    public Map<String, Object> getRequestParamMap() {
        return requestParamMap;
    }
}
