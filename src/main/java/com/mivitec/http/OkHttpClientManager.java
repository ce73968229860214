/*
 * One OkHttp client for the app's requests; the tests swap it temporarily.
 */
package com.mivitec.http;

import okhttp3.OkHttpClient;

public class OkHttpClientManager {

    public static OkHttpClient mOkHttpClient = new OkHttpClient();
}
