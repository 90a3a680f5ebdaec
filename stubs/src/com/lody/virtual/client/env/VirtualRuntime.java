// Stand-in for VirtualApp's runtime: no game process runs inside this app, so there is no package.
package com.lody.virtual.client.env;

public class VirtualRuntime {

    public static String getInitialPackageName() {
        return null;
    }
}
