package com.solmero.android.network;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The V2 API envelope: {"result":"success","content":{...}}, or on failure a result other than
 * "success" with the server's code, errors and message.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContentWrapper<T> {
    private String result;
    private T content;
    private String[] errors;
    private String code;
    private String message;
    private String messageArgs;

    public T getContent() {
        return content;
    }

    public String getResult() {
        return result;
    }

    public String[] getErrors() {
        return errors;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageArgs() {
        return messageArgs;
    }

    public boolean isSuccessful() {
        return "success".equals(getResult());
    }
}
