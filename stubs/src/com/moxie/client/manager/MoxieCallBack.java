// Stand-in for the Moxie data-collection SDK (com.moxie.client, not served by Maven Central):
// the app's callback for a task's state; returning true means the app consumed it.
package com.moxie.client.manager;

public abstract class MoxieCallBack {
    public boolean callback(MoxieContext moxieContext, MoxieCallBackData moxieCallBackData) {
        return false;
    }
}
