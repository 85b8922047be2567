/*
 * Builds the Intent announcing a finished login or registration. A RouterResponse with the action
 * name and a success status and message is serialized to JSON by Jackson. The JSON is attached as
 * the "RESPONSE" extra of an Intent with the shared logged-in action. Both public methods go
 * through createActionIntent and differ only in the action name.
 */
package com.solmero.android.account.utils;

import android.content.Intent;

import com.solmero.android.account.entity.RouterResponse;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class RouterResponseHelper {

    public static Intent createLoginIntent() {
        return createActionIntent("LoginAction");
    }

    public static Intent createRegisterIntent() {
        return createActionIntent("RegisterAction");
    }

    private static Intent createActionIntent(String action) {
        // If serialization throws, the stack trace is printed and the extra stays "", so receivers
        // get an empty string instead of JSON.
        String json = "";
        try {
            json = new ObjectMapper().writeValueAsString(new RouterResponse()
                                                                 .setAction(action)
                                                                 .setStatus("success")
                                                                 .setMessage("success"));
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        // Login and register use the same Intent action; receivers tell them apart by the action
        // field inside the JSON.
        return new Intent("com.solmero.android.common.ACTION_LOGGED_IN").putExtra("RESPONSE", json);
    }
}
