/*
 * Callback for one fetched JSON result. SDKconfig passes exactly one non-null argument.
 */
package com.soltelin.globocomtapp.Volley;

import org.json.JSONObject;

public interface RetrofitRxJavaResponseInterface {
    void onResponse(JSONObject result, Throwable error);
}
