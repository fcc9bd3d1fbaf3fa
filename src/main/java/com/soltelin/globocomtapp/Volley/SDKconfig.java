/*
 * Fetches a URL as JSON through one shared Retrofit client and hands the result to a callback.
 * getSDKconfigInstance builds the client on first use. fetchDatabyUrlStringRetrofit runs the GET
 * on the RxJava io scheduler and parses the body. It registers the subscription with
 * MainBaseApplication, so the request can be disposed along with others in flight.
 */
package com.soltelin.globocomtapp.Volley;

import com.soltelin.globocomtapp.Controller.MainBaseApplication;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

public class SDKconfig {
    private static SDKconfig instance;
    private final UrlService urlService;

    interface UrlService {
        @GET
        Observable<ResponseBody> fetch(@Url String url);
    }

    private SDKconfig() {
        // The Retrofit builder requires a base URL, but each call passes an absolute URL through
        // @Url, which replaces it.
        urlService = new Retrofit.Builder()
                .baseUrl("http://localhost/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(UrlService.class);
    }

    public static synchronized SDKconfig getSDKconfigInstance() {
        // Synchronized so that two threads racing on first use cannot each build a client.
        if (instance == null) {
            instance = new SDKconfig();
        }
        return instance;
    }

    public void fetchDatabyUrlStringRetrofit(String url, final RetrofitRxJavaResponseInterface callback) {
        // No observeOn is applied, so the callback runs on an io thread, not on the main thread.
        MainBaseApplication.add(urlService.fetch(url)
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody body) {
                        JSONObject json;
                        try {
                            // If reading or parsing the body fails, the exception is reported with
                            // a null result, and the early return keeps the callback from firing
                            // twice.
                            json = new JSONObject(body.string());
                        } catch (Exception e) {
                            callback.onResponse(null, e);
                            return;
                        }
                        callback.onResponse(json, null);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) {
                        // Network failures arrive here, and so do non-2xx answers, which
                        // Retrofit's RxJava adapter signals as HttpException.
                        callback.onResponse(null, error);
                    }
                }));
    }
}
