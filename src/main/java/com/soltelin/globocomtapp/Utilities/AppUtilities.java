/*
 * Checks strings for missing values and logs tracked events as single lines under the KPI tag.
 */
package com.soltelin.globocomtapp.Utilities;

import android.content.Context;
import android.util.Log;

import com.soltelin.globocomtapp.Model.KPImodel;

import java.util.ArrayList;

public class AppUtilities {
    public static final String TRACKER_TAG = "KPI";

    /**
     * A value like "  NULL " counts as missing after trimming, just as null or blank does.
     */
    public static boolean checkValue(String value) {
        return value == null || value.trim().isEmpty() || value.trim().equalsIgnoreCase("null");
    }

    /**
     * Each param needs two entries. Event E, param {a,1}, kpi k, msisdn m and null data log as "E
     * a=1 kpi=k msisdn=m data=null".
     */
    public static void setTracker(Context context, ArrayList<String[]> params, String event, String label, KPImodel model) {
        StringBuilder line = new StringBuilder(event);
        for (String[] param : params) {
            line.append(' ').append(param[0]).append('=').append(param[1]);
        }
        line.append(" kpi=").append(model.kpi).append(" msisdn=").append(model.msisdn).append(" data=").append(model.data);
        Log.i(TRACKER_TAG, line.toString());
    }
}
