/*
 * Request-tag bookkeeping like BaseActivity's, for a plain Activity. requestGet and requestPostMap
 * record the tag, and the callbacks remove one matching entry through successAndCancel or
 * failedAndCancel before calling the overridable requestSuccess or requestFailed. It defines no
 * onDestroy, so tags still recorded are not cancelled here, and it sets no window flags.
 */
package com.mobile.btyouxi.activity;

import android.app.Activity;
import android.os.Bundle;

import com.mobile.btyouxi.bean.OkhttpFailure;
import com.mobile.btyouxi.bean.OkhttpSuccess;
import com.mobile.btyouxi.http.Callback;
import com.mobile.btyouxi.http.OkhttpManage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public class BaseStartActivity extends Activity {

    /**
     * Tags of requests not yet answered; created in onCreate, so requests can only be sent after
     * super.onCreate.
     */
    private ArrayList<String> tags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tags = new ArrayList<>();
    }

    /**
     * Empty hook; subclasses override it and check the tag to handle their own replies.
     */
    public void requestSuccess(OkhttpSuccess success) {

    }

    public void requestFailed(OkhttpFailure failure) {

    }

    public final void successAndCancel(OkhttpSuccess success) {
        // Drops one matching tag, if present, then passes the reply on.
        if (tags != null && tags.size() != 0 && tags.contains(success.getTag()))
            tags.remove(success.getTag());
        requestSuccess(success);
    }

    public final void failedAndCancel(OkhttpFailure failure) {
        if (tags != null && tags.size() != 0 && tags.contains(failure.tag))
            tags.remove(failure.tag);
        requestFailed(failure);
    }

    protected void requestGet(String url, String tag) {
        tags.add(tag);
        try {
            OkhttpManage.getInstance().get(url, tag, new Callback() {
                @Override
                public void onSuccess(OkhttpSuccess success) {
                    successAndCancel(success);
                }

                @Override
                public void onFailure(OkhttpFailure failure) {
                    failedAndCancel(failure);
                }
            });
        } catch (Exception e) {
            // An exception thrown while starting the GET is turned into a failure with the same
            // tag and reported through requestFailed.
            OkhttpFailure failure=new OkhttpFailure();
            failure.tag=tag;
            failure.e=(IOException) e;
            failedAndCancel(failure);
            e.printStackTrace();
        }
    }

    protected void requestPostMap(String url, String tag, Map<String, String> params) {
        // Unlike requestGet, this has no try block, so an exception from post reaches the caller,
        // and the tag stays recorded.
        tags.add(tag);
        OkhttpManage.getInstance().post(url, tag, params, new Callback() {
            @Override
            public void onSuccess(OkhttpSuccess success) {
                successAndCancel(success);
            }

            @Override
            public void onFailure(OkhttpFailure failure) {
                failedAndCancel(failure);
            }
        });
    }


}
