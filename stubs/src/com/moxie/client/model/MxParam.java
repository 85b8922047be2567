// Stand-in for the Moxie data-collection SDK (com.moxie.client, not served by Maven Central):
// the parameters of one collection task. Called members only.
package com.moxie.client.model;

public class MxParam {
    private String userId;
    private String apiKey;
    private String function;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public String getUserId() {
        return userId;
    }

    public String getFunction() {
        return function;
    }
}
