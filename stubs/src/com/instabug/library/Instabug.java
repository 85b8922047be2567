/*
 * Stand-in for the Instabug SDK (not served by Maven Central), a bug-reporting service that is
 * not rebuilt here: the app's calls run and are logged; nothing is reported anywhere.
 */
package com.instabug.library;

import android.app.Application;
import android.util.Log;

import com.instabug.library.invocation.InstabugInvocationEvent;

public class Instabug {
    private static final String TAG = "Instabug";

    public static void setUserAttribute(String key, String value) {
        Log.i(TAG, "user attribute " + key + "=" + value);
    }

    public static void showIntroMessage() {
        Log.i(TAG, "intro message");
    }

    public static class Builder {
        private InstabugInvocationEvent invocationEvent;

        public Builder(Application application, String token) {
        }

        public Builder setInvocationEvent(InstabugInvocationEvent event) {
            this.invocationEvent = event;
            return this;
        }

        public void build() {
            Log.i(TAG, "started, invoked by " + invocationEvent);
        }
    }
}
