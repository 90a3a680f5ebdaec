/*
 * Sends GET and POST requests through one shared OkHttpClient and hands each answer back on the
 * main thread. Every request carries a string tag. The result is wrapped in OkhttpSuccess or
 * OkhttpFailure with that tag and posted through a main-looper Handler. The Handler drops it if
 * the call was cancelled, so cancelTask(tag) also stops answers that have arrived but not yet run.
 */
package com.mobile.btyouxi.http;

import android.os.Handler;
import android.os.Looper;

import com.mobile.btyouxi.bean.OkhttpFailure;
import com.mobile.btyouxi.bean.OkhttpSuccess;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求管理：每个请求带一个tag，结果在主线程回调，cancelTask(tag)取消后不再回调
 */
public class OkhttpManage {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Created lazily under the class lock in getInstance, so all callers share one client,
     * connection pool and dispatcher.
     */
    private static OkhttpManage okhttpManage;

    private final OkHttpClient client;
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever OkHttp worker finished
     * the call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private OkhttpManage() {
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
    }

    public static synchronized OkhttpManage getInstance() {
        if (okhttpManage == null) {
            okhttpManage = new OkhttpManage();
        }
        return okhttpManage;
    }

    public void get(String url, String tag, Callback callback) {
        enqueue(new Request.Builder().url(url).tag(tag).build(), tag, callback);
    }

    public void post(String url, String tag, Map<String, String> params, Callback callback) {
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                body.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        enqueue(new Request.Builder().url(url).tag(tag).post(body.build()).build(), tag, callback);
    }

    public void post(String url, String tag, String json, Callback callback) {
        enqueue(new Request.Builder().url(url).tag(tag).post(RequestBody.create(JSON, json)).build(), tag, callback);
    }

    /**
     * 取消该tag下所有未完成的请求
     */
    public void cancelTask(String tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            // The tag set in the builders is compared with equals on the argument, so
            // cancelTask(null) throws NullPointerException.
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        // Running calls are scanned too because a call already sent has left the queue; cancelling
        // it makes OkHttp report a failure, which deliver then drops.
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    private void enqueue(Request request, final String tag, final Callback callback) {
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(call, tag, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // A non-2xx status becomes an IOException so it takes the same failure
                        // path as a network error: a 404 reaches onFailure with a message starting
                        // HTTP 404.
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    final OkhttpSuccess success = new OkhttpSuccess();
                    success.setTag(tag);
                    // The body is read on the worker thread before posting, since it cannot be
                    // read once the response is closed in finally.
                    success.setStringJson(response.body().string());
                    deliver(call, new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(success);
                        }
                    });
                } catch (IOException e) {
                    deliverFailure(call, tag, e, callback);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void deliverFailure(Call call, String tag, IOException e, final Callback callback) {
        final OkhttpFailure failure = new OkhttpFailure();
        failure.tag = tag;
        failure.e = e;
        deliver(call, new Runnable() {
            @Override
            public void run() {
                callback.onFailure(failure);
            }
        });
    }

    private void deliver(final Call call, final Runnable answer) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked on the main thread when the answer runs, so a cancel made after the
                // response arrived but before delivery still suppresses the callback.
                if (!call.isCanceled()) {
                    answer.run();
                }
            }
        });
    }
}
