/*
 * Bridges OkHttp's background callbacks to the main thread. onResponse(Call, Response) reads the
 * body with the given StringParser on OkHttp's thread, then posts the text to the abstract
 * onResponse(T). A read error goes through onFailure(Call, IOException), which posts
 * onFailure(IOException). Both hooks therefore run where views may be touched. The posted result
 * is always the parser's String cast to T, so callers here use T = String.
 */
package com.mivitec.http;

import android.os.Handler;
import android.os.Looper;

import com.mivitec.httpparser.StringParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Parses the reply on OkHttp's thread and hands it, or the failure, to the main thread.
 */
public abstract class Callback<T> implements okhttp3.Callback {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final StringParser mParser;

    public Callback(StringParser parser) {
        mParser = parser;
    }

    public abstract void onResponse(T t);

    public void onFailure(IOException e) {
        e.printStackTrace();
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(e);
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) {
        final String result;
        try {
            result = mParser.parse(response);
        } catch (IOException e) {
            onFailure(call, e);
            return;
        }
        mainHandler.post(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                onResponse((T) result);
            }
        });
    }
}
