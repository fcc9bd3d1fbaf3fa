/*
 * Logs exceptions at error level and condenses Retrofit failures into a short message.
 */
package com.soltelin.globocomtapp.Utilities;

import android.util.Log;

import retrofit2.HttpException;

public class Logger {
    public static void logException(String where, String method, Exception e) {
        Log.e(where, method, e);
    }

    public static String findRetrofitError(Throwable error) {
        if (error instanceof HttpException) {
            HttpException httpException = (HttpException) error;
            // An HTTP 404 with reason Not Found gives "404 Not Found". Any other error gives its
            // own message.
            return httpException.code() + " " + httpException.message();
        }
        return error.getMessage();
    }
}
