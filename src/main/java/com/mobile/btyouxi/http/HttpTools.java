/*
 * Builds signed request URLs and answers network and hashing questions through static methods that
 * keep no state. jointUrl adds parameters to a URL, getMD5 hashes the same map, and appendUrl adds
 * that hash as sign. Both walk the map in its own iteration order, so the signed text follows the
 * query order only if the map keeps a fixed order, as a LinkedHashMap does.
 */
package com.mobile.btyouxi.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class HttpTools {

    /**
     * 签名：按插入顺序把参数拼成 key=value&key=value，取其MD5（32位小写十六进制）
     */
    public static String getMD5(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            // Null values sign as empty text and values are hashed raw, not URL-encoded, so the
            // signed text differs from the query when a value holds spaces: {a=1, b=x y} signs
            // a=1&b=x y but jointUrl sends b=x+y.
            builder.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        return md5Hex(builder.toString());
    }

    /**
     * 把参数按插入顺序拼接到url后面，值做URL编码
     */
    public static String jointUrl(String url, Map<String, String> params) {
        StringBuilder builder = new StringBuilder(url);
        boolean first = url.endsWith("?") || url.endsWith("&");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!first) {
                builder.append('&');
            }
            first = false;
            builder.append(entry.getKey()).append('=').append(encode(entry.getValue()));
        }
        return builder.toString();
    }

    /**
     * 在url后追加签名
     */
    public static String appendUrl(String url, String sign) {
        return url + (url.endsWith("?") ? "" : "&") + "sign=" + sign;
    }

    /**
     * 取url最后一段作为文件名（去掉参数）
     */
    public static String getFileNameFromUrl(String url) {
        if (url == null) {
            return null;
        }
        int query = url.indexOf('?');
        String path = query >= 0 ? url.substring(0, query) : url;
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5Hex(String text) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff maps a negative byte to 0..255, so each byte prints as exactly two
            // hex digits: -1 gives ff and 10 gives 0a.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
