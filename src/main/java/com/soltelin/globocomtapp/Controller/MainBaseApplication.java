/*
 * Sets up Facebook and Adjust attribution when the process starts, then checks subscription status
 * on a billing endpoint and records each request and result as a KPI. Attribution changes are
 * turned into JSON and saved with AppSharedPrefSettings.setPubID. startTimer posts four delayed
 * checks, and each one calls sendCheckSubStatusEvent with the static operator and app data held by
 * BootUpActivity. Each response rewrites the static firstData, and later checks build their labels
 * from it, so the labels chain in order. onCreate must have set the static context before any
 * check runs, and Rx subscriptions share one lazily created CompositeDisposable.
 */
package com.soltelin.globocomtapp.Controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.OnAttributionChangedListener;
import com.facebook.FacebookSdk;
import com.soltelin.globocomtapp.Activities.BootUpActivity;
import com.soltelin.globocomtapp.Model.AppDataSklModel;
import com.soltelin.globocomtapp.Model.KPImodel;
import com.soltelin.globocomtapp.Model.OperatorDetailsModel;
import com.soltelin.globocomtapp.Utilities.AppSharedPrefSettings;
import com.soltelin.globocomtapp.Utilities.AppUtilities;
import com.soltelin.globocomtapp.Utilities.Logger;
import com.soltelin.globocomtapp.Volley.RetrofitRxJavaResponseInterface;
import com.soltelin.globocomtapp.Volley.SDKconfig;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainBaseApplication extends MultiDexApplication {
    public static CompositeDisposable compositeDisposable;
    String environment = "";
    public static  Context context;
    public static String firstData="";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // If Facebook initialisation throws, the error is logged and startup goes on, but
        // environment stays empty and that empty value is what AdjustConfig receives.
        try{
            FacebookSdk.sdkInitialize(this);
            environment = AdjustConfig.ENVIRONMENT_PRODUCTION;

        }catch (Exception e)
        {
            Logger.logException("mainpplication","oncreate",e);
        }
        // Static methods such as sendCheckSubStatusEvent read preferences through this context, so
        // it has to be assigned before startTimer is called.
        context=this;
        //adjust
        AdjustConfig config = new AdjustConfig(this, "YOUR_ADJUST_APP_TOKEN", environment, true);
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                try{
                    JSONObject obj=new JSONObject();
                    obj.put("trackerToken",attribution.trackerToken);
                    obj.put("network",attribution.network);
                    obj.put("campaign",attribution.campaign);
                    obj.put("adgroup",attribution.adgroup);
                    obj.put("creative",attribution.creative);
                    obj.put("clickLabel",attribution.clickLabel);
                    obj.put("adid",attribution.adid);
                    // Each attribution change overwrites the stored pub ID with the JSON of all
                    // seven attribution fields.
                    AppSharedPrefSettings.setPubID(getApplicationContext(),obj.toString());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        Adjust.onCreate(config);
        // Adjust tracks sessions only when it gets resume and pause calls, and this forwards them
        // for every activity in the app.
        registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());

    }

    /**
     * Only the resume and pause callbacks do anything, and they pass straight to Adjust; the other
     * lifecycle events are ignored.
     */
    private static final class AdjustLifecycleCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {

        }

        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
        }
    }


    /**
     * Goes through getCompositeDisposable, so the disposable is never added to a container that is
     * already disposed, which would dispose it at once.
     */
    public static void add(Disposable disposable) {
        getCompositeDisposable().add(disposable);
    }

    /**
     * After the first line disposes the container, the second lookup builds a fresh one, so later
     * add calls keep working.
     */
    public static void dispose() {
        getCompositeDisposable().dispose();
        getCompositeDisposable().clear();
    }

    public static CompositeDisposable getCompositeDisposable() {
        // Recreates the container when it is null or disposed, so callers always get one that
        // accepts subscriptions.
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }

        return compositeDisposable;
    }
    public static  void startTimer(){

        // new Handler() binds to the calling thread's Looper, so this method must be called from a
        // thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // firstData is read when each runnable runs, not when it is posted. For example,
                // if firstData is "1N" and this check gets a non-active response, firstData
                // becomes "1N_2N", and the three-minute check then sends "1N_2N_3".
                sendCheckSubStatusEvent(BootUpActivity.operatorDetailsModel,BootUpActivity.appMainDataSkl,firstData+"_2");
            }
        }, 100);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sendCheckSubStatusEvent(BootUpActivity.operatorDetailsModel,BootUpActivity.appMainDataSkl,firstData+"_3");
            }
        }, 60000*3);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sendCheckSubStatusEvent(BootUpActivity.operatorDetailsModel,BootUpActivity.appMainDataSkl,firstData+"_5");
            }
        }, 60000*5);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sendCheckSubStatusEvent(BootUpActivity.operatorDetailsModel,BootUpActivity.appMainDataSkl,firstData+"_10");
            }
        }, 60000*10);
    }
    /**
     * orderno labels the KPI events and, with the response, decides the new firstData. An orderno
     * of exactly "1" gives "1N" or "1Y"; any other value gets N or Y appended.
     */
    public static void sendCheckSubStatusEvent(OperatorDetailsModel operatorDetailsModel, AppDataSklModel dataSklModel, String orderno)
    {
        try{
            // Once a later check has stored the subscribed flag, every check after it returns
            // without making a network call.
            if(AppSharedPrefSettings.getIsUserSubscribedCheckSub(context)){
                return;
            }
            final String msisdn;
            String url = "http://billing.example/pay/CHECK-STATUS?serviceId=@serviceid&ac_country_code=@countrycode&operatorName=@operatorname&msisdn=@msisdn&androidId=@androidid";
            msisdn = AppSharedPrefSettings.getMSISDN(context);
            // If AppUtilities.checkValue flags the stored MSISDN, nothing is sent and nothing is
            // tracked.
            if (AppUtilities.checkValue(msisdn))
                return;
            // When operatorDetailsModel is null, the URL keeps its @ placeholders as literal text.
            // When it is set, dataSklModel must not be null, or the exception is swallowed by the
            // outer catch and the check is dropped.
            if(operatorDetailsModel!=null ){
                url = url
                        .replace("@msisdn", msisdn)
                        .replace("@billerid", operatorDetailsModel.billerid)
                        .replace("@serviceid",operatorDetailsModel.serviceid)
                        .replace("@operatorid", operatorDetailsModel.operatorid)
                        .replace("@serviceType", operatorDetailsModel.serviceType)
                        .replace("@partner", dataSklModel.partner)
                        .replace("@countrycode", dataSklModel.countryCode)
                        .replace("@operatorname",operatorDetailsModel.operator_name)
                        .replace("@operatorcode",operatorDetailsModel.operatorid)
                        .replace("@androidid", AppSharedPrefSettings.getANDROID_ID(context));
            }

            final KPImodel model = new KPImodel();
            model.msisdn = msisdn;
            model.kpi = "KPI_CHECKSUB_REQUEST";
            model.kpiName = "KPI_CHECKSUB_REQUEST";
            ArrayList<String[]> params = new ArrayList<>();
            // The request KPI is logged before the HTTP call, so every attempt is recorded even if
            // no response ever arrives.
            params.add(new String[]{"flow_attempt", AppSharedPrefSettings.getflownumber(context) + ""});
            params.add(new String[]{"msisdn", msisdn});
            params.add(new String[]{"url", url});
            AppUtilities.setTracker(context, params, "KPI_CHECKSUB_"+orderno+ "_REQUEST", "", model);
            // The anonymous callback can only capture effectively final variables, and url is
            // reassigned above, so it gets a final copy.
            final String finalUrl = url;
            SDKconfig.getSDKconfigInstance().fetchDatabyUrlStringRetrofit(url, new RetrofitRxJavaResponseInterface() {
                @Override
                public void onResponse(JSONObject resultJsonObject, Throwable error) {
                    if (error == null) {
                        KPImodel model = new KPImodel();
                        try {
                            // Adds the requested URL to the response JSON, so the tracked data
                            // shows which request produced it.
                            resultJsonObject.put("url_m",finalUrl);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        model.data = resultJsonObject;
                        model.kpi = "KPI_CHECKSUBY_RESPONSE";
                        model.kpiName = "KPI_CHECKSUBY_RESPONSE";
                        String response = resultJsonObject.optString("response");
                        // Only a response that is "active" after trimming, with any case, counts
                        // as subscribed. For example, " Active " passes, while "inactive" or a
                        // missing field takes this branch.
                        if (AppUtilities.checkValue(response) || !response.toLowerCase().trim().equalsIgnoreCase("active")) {
                            ArrayList<String[]> params = new ArrayList<>();
                            params.add(new String[]{"flow_attempt", AppSharedPrefSettings.getflownumber(context) + ""});
                            params.add(new String[]{"msisdn", msisdn});
                            params.add(new String[]{"response", resultJsonObject.toString()});
                            params.add(new String[]{"valid_response", "false"});
                            params.add(new String[]{"url", finalUrl});
                            if(orderno.equalsIgnoreCase("1")){
                                firstData="1N";
                            }else {
                                // For example, orderno "1Y_3" becomes "1Y_3N".
                                firstData=orderno+"N";
                            }
                            // Saves the new firstData so it is kept beyond this static field.
                            AppSharedPrefSettings.setnewFirstData(context,firstData);
                            AppUtilities.setTracker(context, params, "KPI_CHECKSUB_"+firstData+ "_RESPONSE", "", model);
                        } else {
                            model.msisdn = msisdn;
                            ArrayList<String[]> params = new ArrayList<>();
                            params.add(new String[]{"flow_attempt", AppSharedPrefSettings.getflownumber(context) + ""});
                            params.add(new String[]{"msisdn", msisdn});
                            params.add(new String[]{"response", resultJsonObject.toString()});
                            params.add(new String[]{"url", finalUrl});
                            if(orderno.equalsIgnoreCase("1")){
                                firstData="1Y";
                            }else {
                                // Only checks other than the first one persist the subscribed
                                // flag. A first-check "1Y" is recorded but does not stop later
                                // checks.
                                AppSharedPrefSettings.setIsUserSubscribedCheckSub(context,true);
                                firstData=orderno+"Y";
                            }
                            AppSharedPrefSettings.setnewFirstData(context,firstData);
                            AppUtilities.setTracker(context, params, "KPI_CHECKSUB_"+firstData+ "_RESPONSE", "", model);
                        }
                    } else {
                        // A network or parsing failure is tracked as not subscribed, and firstData
                        // gets the same N suffix as a non-active reply.
                        final KPImodel model = new KPImodel();
                        model.msisdn = msisdn;
                        model.kpi = "KPI_CHECKSUB_RESPONSE";
                        model.kpiName = "KPI_CHECKSUB_RESPONSE";
                        ArrayList<String[]> params = new ArrayList<>();
                        if (error != null && error.getMessage() != null) {
                            params.add(new String[]{"error_code", error.getMessage() + ""});
                        }
                        params.add(new String[]{"error_message", error.getMessage()});
                        params.add(new String[]{"flow_attempt", AppSharedPrefSettings.getflownumber(context) + ""});
                        params.add(new String[]{"msisdn", msisdn});
                        // Logger.findRetrofitError supplies the response text for the failure,
                        // along with the raw error message above.
                        params.add(new String[]{"response", Logger.findRetrofitError(error)});
                        params.add(new String[]{"valid_response", "false"});
                        params.add(new String[]{"url", finalUrl});
                        // An orderno of "1" becomes "1N", and any other value becomes itself plus
                        // "N".
                        if(orderno.equalsIgnoreCase("1")){
                            firstData="1N";
                        }else {
                            firstData=orderno+"N";
                        }
                        AppSharedPrefSettings.setnewFirstData(context,firstData);
                        AppUtilities.setTracker(context, params, "KPI_CHECKSUB_"+firstData+ "_RESPONSE", "", model);
                    }
                }

            });

        }catch (Exception ignored){

        }
    }
}
