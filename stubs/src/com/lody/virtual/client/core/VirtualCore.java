// Stand-in for VirtualApp's engine (com.lody.virtual), which installs and runs games inside the
// app and can't be had here: it keeps the packages it holds in memory; shortcuts only ask the
// listener for their name and icon, as no launcher runs here.
package com.lody.virtual.client.core;

import android.content.Intent;
import android.graphics.Bitmap;

import com.lody.virtual.remote.InstalledAppInfo;

import java.util.HashMap;
import java.util.Map;

public class VirtualCore {

    private static final VirtualCore INSTANCE = new VirtualCore();

    final Map<String, InstalledAppInfo> packages = new HashMap<String, InstalledAppInfo>();

    public interface OnEmitShortcutListener {
        Bitmap getIcon(Bitmap originIcon);

        String getName(String originName);
    }

    public static VirtualCore get() {
        return INSTANCE;
    }

    public boolean isAppInstalled(String packageName) {
        return packages.containsKey(packageName);
    }

    public InstalledAppInfo getInstalledAppInfo(String packageName) {
        return packages.get(packageName);
    }

    public boolean uninstallPackage(String packageName) {
        return packages.remove(packageName) != null;
    }

    public boolean createShortcut(int userId, String packageName, Intent launchIntent, OnEmitShortcutListener listener) {
        return emit(packageName, listener);
    }

    public boolean removeShortcut(int userId, String packageName, Intent launchIntent, OnEmitShortcutListener listener) {
        return emit(packageName, listener);
    }

    private boolean emit(String packageName, OnEmitShortcutListener listener) {
        if (!packages.containsKey(packageName)) {
            return false;
        }
        listener.getName(packageName);
        // The icon is always null here, where VirtualApp passes the app's own icon.
        listener.getIcon(null);
        return true;
    }
}
