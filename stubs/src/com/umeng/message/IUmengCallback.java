// Stand-in for the Umeng Push SDK (com.umeng.sdk:push:4.2.0 is served, but cannot run here: its
// classes are Java 7 class files without stack map frames, which Java 17 refuses to verify unless
// Robolectric instruments them, and its registration and enable paths need Alibaba utdid / UT
// analytics classes (com.ut.device, com.ut.mini) that no registry serves, so they end in
// NoClassDefFoundError). A push service is a server that commands the device; it is not rebuilt:
// the result callback of enable/disable.
package com.umeng.message;

public interface IUmengCallback {
    void onSuccess();

    void onFailure(String code, String message);
}
