/*
 * Packs a survey answer into the request as one JSON object under the "response" parameter,
 * holding the value and response time read from survey.b() plus the current Instabug username and
 * email.
 */
package com.instabug.survey.network.a;

import com.instabug.library.Instabug;
import com.instabug.library.network.Request;
import com.instabug.survey.a.c_2;

import org.json.JSONException;
import org.json.JSONObject;

public class a {
    public static void a(Request request, c_2 survey) throws JSONException {
        JSONObject responseJson = new JSONObject();
        responseJson
                .put("value", survey.b().d())
                .put("responded_at", survey.b().e())
                .put("name", Instabug.getUsername())
                .put("email", Instabug.getUserEmail());

        request.addParameter("response", responseJson);
    }
}
