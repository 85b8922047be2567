/*
 * Fetches surveys over the network and hands the parsed list, or any error, to the listener given
 * at construction. A call to a(Context) sends the request only when features were fetched before,
 * the com.instabug.survey.c.a.a() check passes and more than ten seconds have passed since the
 * c_2.d() timestamp. A successful response first records the current time through c_2.a and then
 * parses the surveys; a failed request or a parsing error goes to the listener's error method.
 */
package com.instabug.survey.network;

import android.content.Context;

import com.instabug.library.core.InstabugCore;
import com.instabug.library.network.Request;
import com.instabug.survey.b.c_2;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class a_2 {

    private a a_3;

    public a_2(a listener) {
        this.a_3 = listener;
    }

    public void a(Context context) throws IOException, JSONException {
        // If either check fails, the call returns without a request and the listener is never
        // called.
        if (a() && com.instabug.survey.c.a.a()) {
            // 10000 ms is ten seconds, so a timestamp only 9 s old skips the request and nothing
            // reaches the listener.
            if (System.currentTimeMillis() - c_2.d() > 10000) {
                com.instabug.survey.network.service.a.a().a(context, new Request.Callbacks<JSONArray, Throwable>() {
                    @Override
                    public void onSucceeded(JSONArray response) {
                        a(response);
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        a(throwable);
                    }

                    public void a(Throwable throwable) {
                        a_3.a(throwable);
                    }

                    public void a(JSONArray response) {
                        try {
                            // The time is stored before parsing, so it is kept even when parsing
                            // throws and the error path runs.
                            c_2.a(System.currentTimeMillis());
                            List<com.instabug.survey.a.c_2> surveys = com.instabug.survey.a.c_2.a(response);
                            a_3.a(surveys);
                        } catch (JSONException e) {
                            a_3.a(e);
                        }
                    }
                });
            }
        }
    }

    private boolean a() {
        return InstabugCore.isFeaturesFetchedBefore();
    }

    public interface a {
        void a(List<com.instabug.survey.a.c_2> surveys);

        void a(Throwable throwable);
    }
}
