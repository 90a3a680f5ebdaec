// Stand-in for VirtualApp's package manager: answers from the packages VirtualCore keeps.
package com.lody.virtual.client.ipc;

import android.content.pm.ApplicationInfo;

import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.remote.InstalledAppInfo;

public class VPackageManager {

    private static final VPackageManager INSTANCE = new VPackageManager();

    public static VPackageManager get() {
        return INSTANCE;
    }

    /**
     * Flags and userId are ignored here; VirtualApp's call passes both on to its package service.
     */
    public ApplicationInfo getApplicationInfo(String packageName, int flags, int userId) {
        InstalledAppInfo info = VirtualCore.get().getInstalledAppInfo(packageName);
        return info == null ? null : info.applicationInfo;
    }
}
