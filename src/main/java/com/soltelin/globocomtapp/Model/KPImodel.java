/*
 * Carries the msisdn, KPI code, KPI name and JSON data for one tracked event.
 */
package com.soltelin.globocomtapp.Model;

import org.json.JSONObject;

public class KPImodel {
    public String msisdn = "";
    public String kpi = "";
    public String kpiName = "";
    public JSONObject data;
}
