/*
 * Gathers static helpers: dp and screen size, device and app identity, network type, and
 * installed-package checks for both the system and the VirtualCore game box. It also covers file
 * hashing and reading, the invite code kept as the APK's zip comment, a blocking image download,
 * storage space, and number and date formatting. None keeps state. Most that read files, packages
 * or the network report failure as null, 0, empty text or false instead of throwing; readFile is
 * the exception and passes IOException on.
 */
package com.mobile.btyouxi.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lody.virtual.client.core.VirtualCore;
import com.mobile.btyouxi.http.HttpTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipFile;

public class Tools {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest instead of truncating: 10dp at density 2.75
        // is 27.5, plus 0.5 is 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** 设备号：IMEI，取不到时用ANDROID_ID */
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without the phone-state permission this throws SecurityException, a
            // RuntimeException, so it is caught and the ANDROID_ID fallback below runs; an empty
            // result falls back the same way.
            id = manager.getDeviceId();
        } catch (RuntimeException e) {
            id = null;
        }
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id;
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getMobileInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    /** 网络类型：wifi、mobile或none */
    public static String getNetType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected network that is not Wi-Fi, Ethernet included, is reported as mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /** 从apk文件中读取包名，读不到返回null */
    public static String getPackName(Context context, String apkPath) {
        if (apkPath == null || !new File(apkPath).exists()) {
            return null;
        }
        // Returns null when the file is not a parsable APK; flags 0 is enough to read the package
        // name.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null ? null : info.packageName;
    }

    /** 是否已安装在系统中 */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** 是否已安装在游戏盒（VirtualApp）中 */
    public static boolean hasInstall(String packageName) {
        // Checks the VirtualCore game box, not the system, so a game may pass this and fail
        // isAppInstalled, or the reverse.
        return !TextUtils.isEmpty(packageName) && VirtualCore.get().isAppInstalled(packageName);
    }

    public static void openApp(String packageName, Context context) {
        // An uninstalled package or one with no launcher activity gives no intent and nothing
        // happens; NEW_TASK lets a non-Activity context start it.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** 文件的MD5（32位小写十六进制），读取失败返回null */
    public static String getMd5Code(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            // Reads in 8 KB chunks so a large APK is hashed without loading it whole; the hex form
            // matches HttpTools.getMD5.
            return HttpTools.toHex(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static String readFile(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            return new String(readAll(in), "UTF-8");
        }
    }

    /** 安装包里带的邀请码（apk的zip注释），没有返回null */
    public static String getFileContent(Context context) {
        try (ZipFile apk = new ZipFile(context.getPackageCodePath())) {
            String comment = apk.getComment();
            // Reads the comment of the installed APK at getPackageCodePath; a missing comment
            // gives null, and trim drops surrounding whitespace and newlines.
            return comment == null ? null : comment.trim();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Blocks on the network, so it must run off the main thread, where Android throws
     * NetworkOnMainThreadException; a failed connection or an undecodable image gives null.
     */
    public static Bitmap getbitmap(String imageUrl) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static boolean isSdCardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** 内部存储剩余空间（MB） */
    public static long getInternalAvailableSpace() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Integer division truncates to whole MB: 1,610,612,736 free bytes give 1536.
        return stat.getAvailableBytes() / (1024 * 1024);
    }

    /** 保留两位小数 */
    public static double getFloat2(float value) {
        // The value times 100 is rounded to the nearest whole number and divided back: 3.14159
        // gives 314, then 3.14.
        return Math.round(value * 100) / 100.0;
    }

    /** 下载次数：一万及以上显示为“x.x万” */
    public static String getNum(long num) {
        if (num < 10000) {
            return String.valueOf(num);
        }
        // Example: 12345 gives 1.2万 and 99999 rounds to 10.0万; Locale.US keeps a dot as the
        // decimal mark.
        return String.format(Locale.US, "%.1f万", num / 10000.0);
    }

    /** 秒级时间戳转成日期 */
    public static String getTime(String dateline) {
        try {
            long seconds = Long.parseLong(dateline);
            // Seconds are scaled by 1000 to milliseconds and formatted in the device's time zone;
            // non-numeric text, empty included, comes back unchanged, and null comes back as null.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(seconds * 1000));
        } catch (NumberFormatException e) {
            return dateline;
        }
    }

    /**
     * Copies the whole stream into memory, so readFile suits only files that fit there.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
