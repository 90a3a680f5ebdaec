// Stand-in for VirtualApp's record of a package installed inside the virtual engine.
package com.lody.virtual.remote;

import android.content.pm.ApplicationInfo;

public class InstalledAppInfo {
    public String packageName;
    public ApplicationInfo applicationInfo;
}
