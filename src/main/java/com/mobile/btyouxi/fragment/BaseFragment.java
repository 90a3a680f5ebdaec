/*
 * A base for fragments that each supply a label. It gives them a five-minute reload limit, a
 * progress dialog, toasts, a loading GIF and tagged HTTP requests. Every request records its tag,
 * and its callback passes through successAndCancel or failedAndCancel, which drop the tag before
 * handing the result to the overridable requestSuccess or requestFailed. Subclasses tell answers
 * apart by tag, and onDestroy cancels any tags still recorded.
 */
package com.mobile.btyouxi.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.mobile.btyouxi.R;
import com.mobile.btyouxi.bean.OkhttpFailure;
import com.mobile.btyouxi.bean.OkhttpSuccess;
import com.mobile.btyouxi.db.SharePreference.SharePreferenceUtils;
import com.mobile.btyouxi.dialog.ProgressDialog;
import com.mobile.btyouxi.http.Callback;
import com.mobile.btyouxi.http.HttpTools;
import com.mobile.btyouxi.http.OkhttpManage;
import com.mobile.btyouxi.tools.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public abstract class BaseFragment extends Fragment {

    /**
     * Tags of requests sent but not yet answered; a duplicate tag is stored twice and each answer
     * removes one copy.
     */
    private List<String> tags = new ArrayList<String>();
    protected ProgressDialog dialog;

    // reload at most once every five minutes
    protected boolean isLoadData(){
        boolean isLoad = true;
        // Example: loaded at t, a call at t + 200000 ms returns false and keeps t; at t + 300001
        // ms it returns true and stamps the new time.
        if (refreshTime != 0 && System.currentTimeMillis() - refreshTime <= 5 * 60 * 1000){
            isLoad = false;
        } else {
            refreshTime = System.currentTimeMillis();
        }
        return isLoad;
    }

    /**
     * Time of the last allowed load in milliseconds; 0 means none, and a subclass can set it back
     * to 0 so the next check allows a fetch.
     */
    protected long refreshTime = 0;

    public BaseFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    protected void showDialog(){
        // The dialog is made lazily and only while attached, since it needs the activity; an
        // existing dialog is reused and not shown twice.
        if (dialog == null && isAdded())
            dialog = new ProgressDialog(getActivity());
        if (dialog != null && !dialog.isShowing()){
            dialog.show();
        }

    }

    protected void dismissDialog(){
        if (dialog != null  && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    protected void showToast(String content){
        // Skipped when not attached, when getActivity can return null.
        if (isAdded())
            Toast.makeText(getActivity(),content,Toast.LENGTH_SHORT).show();
    }

    public abstract String getLabel();

    public void requestSuccess(OkhttpSuccess result){
    }

    public void requestFailed(OkhttpFailure result){
    }

    /**
     * Unlike failedAndCancel this can be overridden; both remove the tag first, so onDestroy no
     * longer cancels an answered request.
     */
    public void successAndCancel(OkhttpSuccess result) {
        if (tags != null && tags.size() != 0 && tags.contains(result.getTag())) {
            tags.remove(result.getTag());
        }
        requestSuccess(result);
    }

    public final void failedAndCancel(OkhttpFailure result) {
        if (tags != null && tags.size() != 0 && tags.contains(result.tag)) {
            tags.remove(result.tag);
        }
        requestFailed(result);
    }

    protected void requestGet(String url, final String tag){
        tags.add(tag);
        try {
            OkhttpManage.getInstance().get(url, tag, new Callback() {
                @Override
                public void onSuccess(OkhttpSuccess data) {
                    successAndCancel(data);
                }

                @Override
                public void onFailure(OkhttpFailure data) {
                    failedAndCancel(data);
                }
            });
        } catch (Exception e) {
            // An exception thrown while starting the request becomes an OkhttpFailure with the
            // same tag, so subclasses see it through requestFailed like an asynchronous failure.
            OkhttpFailure failure = new OkhttpFailure();
            failure.tag = tag;
            failure.e = (IOException) e;
            failedAndCancel(failure);
            e.printStackTrace();
        }
    }

    protected void requestPostMap(String url, final String tag, Map<String, String> map){
        tags.add(tag);
        OkhttpManage.getInstance().post(url, tag, map, new Callback() {
            @Override
            public void onSuccess(OkhttpSuccess data) {
                successAndCancel(data);
            }

            @Override
            public void onFailure(OkhttpFailure data) {
                failedAndCancel(data);
            }
        });
    }

    protected void requestPostJson(String url, final String tag, String json){
        tags.add(tag);
        OkhttpManage.getInstance().post(url, tag, json, new Callback() {
            @Override
            public void onSuccess(OkhttpSuccess data) {
                successAndCancel(data);
            }

            @Override
            public void onFailure(OkhttpFailure data) {
                failedAndCancel(data);
            }
        });
    }

    public final String REQUEST_RECORD_LOADNUM_TAG = "record_loadnum";
    /**
     * Reports a download of gameId; ref is sent only for a non-empty markId, and securecode is the
     * login code stored under secureCode, or empty when no activity is attached.
     */
    protected void recordLoadNum(String gameId, String markId){
        LinkedHashMap<String,String> map = new LinkedHashMap<>();
        map.put("m","api");
        map.put("c","game");
        map.put("a","recorddownload");
        map.put("gid", gameId);

        String security_code = "";
        if (getActivity() != null)
            security_code = SharePreferenceUtils.getString("secureCode",null,getActivity(), "login");
        if (!TextUtils.isEmpty(markId)){
            map.put("ref", markId);
        }
        map.put("device_id",Tools.getDeviceId(getActivity()));
        map.put("securecode",security_code);
        map.put("urlCode","1017");

        // As in the other signed requests, the signature covers every parameter put before it.
        String sign = HttpTools.getMD5(map);
        map.put("sign",sign);

        String url = HttpTools.jointUrl("https://api1.gamesite.example/index.php?",map);

        requestGet(url, REQUEST_RECORD_LOADNUM_TAG);
    }

    protected void setLoadView(GifImageView gifImageView){
        try {
            // A new GifDrawable is decoded on every call; on an IOException the view keeps its
            // previous image.
            GifDrawable gifDrawable = new GifDrawable(getResources(),R.drawable.gif_loading);
            gifImageView.setImageDrawable(gifDrawable);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    protected void recycleLoadView(GifImageView gifImageView){
        Drawable drawable = gifImageView.getDrawable();
        if (drawable != null && drawable instanceof  GifDrawable){
            GifDrawable gifDrawable = (GifDrawable) drawable;
            if (gifDrawable != null && !gifDrawable.isRecycled()){
                // The view drops the drawable before it is recycled, and a recycled or non-GIF
                // drawable is left alone, so a repeat call does nothing.
                gifImageView.setImageDrawable(null);
                gifDrawable.recycle();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each request still pending under a recorded tag is cancelled through OkhttpManage.
        for (String tag:tags) {
            OkhttpManage.getInstance().cancelTask(tag);
        }
    }
}
