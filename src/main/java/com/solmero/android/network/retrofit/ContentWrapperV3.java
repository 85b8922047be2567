package com.solmero.android.network.retrofit;

import com.solmero.android.network.ContentWrapper;

/**
 * A concrete ContentWrapper whose package-private fields are filled directly by ApiInterceptorV3
 * and ApiError. Success means the result equals "success" exactly, with case counted, while
 * ApiError matches "login" without regard to case.
 */
public class ContentWrapperV3<T> extends ContentWrapper<T> {
    public static final String RESULT_SUCCESS = "success";
    public static final String RESULT_LOGIN = "login";

    String result;
    /**
     * 服务端错误消息
     */
    String[] errors;
    String messageArgs;
    String message;
    String code;

    T content;

    @Override
    public T getContent() {
        return content;
    }

    @Override
    public String getResult() {
        return result;
    }

    @Override
    public String[] getErrors() {
        return errors;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String getMessageArgs() {
        return messageArgs;
    }

    @Override
    public boolean isSuccessful() {
        return "success".equals(getResult());
    }
}
