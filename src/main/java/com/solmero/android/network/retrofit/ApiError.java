/*
 * Turns a failed Retrofit Result into a RuntimeException that carries a localized message, an
 * ErrorType, the HTTP status and, when known, a server error code. The constructor runs buildMsg
 * once, and it takes one of three paths. A transport failure is classified by exception class. An
 * HTTP success is judged from the parsed ContentWrapper. An HTTP failure has its error body parsed
 * as JSON and is then replaced by a ContentWrapperV3 holding the code and message. Callers read
 * the results back through the getters.
 */
package com.solmero.android.network.retrofit;

import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.solmero.android.common.AppContext;
import com.solmero.android.common.utils.StringUtils;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.ErrorMessageConvertor;
import com.solmero.android.network.R;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.adapter.rxjava2.Result;

public class ApiError extends RuntimeException {
    /**
     * NETWORK marks transport failures, and SessionExpired marks a "login" result or an HTTP 401;
     * every other case is NORMAL.
     */
    public enum ErrorType {
        NORMAL, SessionExpired, NETWORK
    }

    /**
     * Object of task
     */
    private Object tag;

    private Result<?> result;

    private ContentWrapper<?> contentWrapper;

    private String errorCode;

    private ErrorType errorType = ErrorType.NORMAL;

    /**
     * Stays 0 when there is no HTTP response, for example on a transport error.
     */
    private int statusCode;

    private String errorMessage;

    private String TAG = "ApiError";

    public ApiError(Object tag, Result<?> result, ContentWrapper<?> contentWrapper) {
        this.tag = tag;
        this.result = result;
        this.contentWrapper = contentWrapper;
        buildMsg();
    }

    public Result<?> getResult() {
        return result;
    }

    public ContentWrapper<?> getContentWrapper() {
        return contentWrapper;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String getMessage() {
        return errorMessage;
    }

    public Object getTag() {
        return tag;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    private void buildMsg() {
        // A Result holds either an error or a response, so this split picks transport failures
        // first; the generic network message is set before classification as the default.
        if (result.isError()) {
            errorType = ErrorType.NETWORK;
            //其他网络错误
            errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError);
            Throwable throwable = result.error();
            if (throwable instanceof MalformedURLException) {
                errorMessage = buildNetError(R.string.drNetwork_error_networkError_fmt_malformedURL);
            } else if (throwable instanceof URISyntaxException) {
                errorMessage = buildNetError(R.string.drNetwork_error_networkError_fmt_uriSyntaxException);
            } else if (throwable instanceof BindException
                    || throwable instanceof ConnectException
                    || throwable instanceof NoRouteToHostException
                    || throwable instanceof PortUnreachableException
                    || throwable instanceof UnknownHostException
                    || throwable instanceof UnknownServiceException
                    || throwable instanceof ProtocolException) {
                errorMessage = buildNetError(R.string.drNetwork_error_networkError_fmt_unableToConnect);
            } else if (throwable instanceof SocketTimeoutException) {
                errorMessage = buildNetError(R.string.drNetwork_error_networkError_fmt_timeout);
            } else if (throwable instanceof SocketException) {
                errorMessage = buildNetError(R.string.drNetwork_error_networkError_fmt_socketException);
            } else if (throwable instanceof NullPointerException
                    || throwable instanceof JsonGenerationException
                    || throwable instanceof JsonParseException
                    || throwable instanceof JsonProcessingException) {
                errorMessage = buildNetError(R.string.drNetwork_error_networkError_fmt_dataParseError);
            } else {
                errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError);
            }
        } else {
            Response<?> response = result.response();
            // The "unknown" message stays in place when the response is null, or when an HTTP
            // failure has no error body.
            errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_unknow);
            if (response != null) {
                statusCode = response.code();
                if (response.isSuccessful()) {
                    //没有合法返回
                    if (contentWrapper == null) {
                        errorType = ErrorType.NORMAL;
                        errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_fmt_dataParseError);
                    } else {
                        errorCode = contentWrapper.getCode();
                        // A "login" result, matched without case, marks the session as expired;
                        // the code in the wrapper also becomes errorCode.
                        if ("login".equalsIgnoreCase(contentWrapper.getResult())) {
                            errorType = ErrorType.SessionExpired;
                        } else {
                            errorType = ErrorType.NORMAL;
                        }
                        String errorCodeMsg = ErrorMessageConvertor.getErrorMessage(contentWrapper.getCode());
                        // A text found for the code takes priority; otherwise the server's errors
                        // array is joined.
                        if (StringUtils.isEmpty(errorCodeMsg)) {
                            errorMessage = buildErrorMessage(contentWrapper.getErrors());
                        } else {
                            errorMessage = errorCodeMsg;
                        }
                    }
                } else {
                    if (response.errorBody() != null) {
                        errorType = ErrorType.NORMAL;

                        // Synthetic wrapper for the failed response; it replaces contentWrapper at
                        // the end so getContentWrapper returns the code and message.
                        ContentWrapperV3<Object> errorContentWrapper = new ContentWrapperV3<>();
                        errorContentWrapper.result = "error";

                        boolean isShownErrorCode = true;
                        if (response.isSuccessful()) {
                            errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_fmt_dataParseError);
                        } else {
                            errorMessage = null;
                            try {
                                if (response.errorBody() != null) {
                                    // string() reads and closes the body, so it is read only once
                                    // here. The body is expected to be a JSON object with optional
                                    // errorCode and errorMessage fields.
                                    String responseString = response.errorBody().string();
                                    JSONObject object = new JSONObject(responseString);
                                    errorCode = object.optString("errorCode");
                                    if (!TextUtils.isEmpty(errorCode)) {
                                        errorMessage = ErrorMessageConvertor.getErrorMessage(errorCode);
                                    }
                                    //未找到服务端的别名错误信息，获取服务端的错误
                                    if (TextUtils.isEmpty(errorMessage)) {
                                        errorMessage = object.optString("errorMessage");
                                    }
                                    // The status code is added to the message only when the server
                                    // sent no error code.
                                    isShownErrorCode = TextUtils.isEmpty(errorCode);
                                }
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Empty messages and messages over 100 characters are replaced by text
                            // chosen from the status. Example: a 502 whose body is not JSON fails
                            // parsing, gets the 500-group text, and is then shown with " (502)"
                            // appended.
                            if (TextUtils.isEmpty(errorMessage) || errorMessage.length() > 100) {
                                switch (response.code()) {
                                    case 400:
                                        errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_400);
                                        break;
                                    case 404:
                                    case 410:
                                        errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_404);
                                        break;
                                    case 401:
                                    case 407:
                                        errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_401);
                                        break;
                                    case 403:
                                    case 408:
                                    case 406:
                                    case 409:
                                    case 411:
                                    case 412:
                                    case 413:
                                    case 414:
                                    case 415:
                                    case 416:
                                    case 417:
                                    case 418:
                                    case 421:
                                    case 422:
                                    case 423:
                                    case 424:
                                    case 426:
                                    case 428:
                                    case 429:
                                    case 431:
                                    case 451:
                                        errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_406);
                                        break;
                                    case 405:
                                        //Method Not Allowed
                                        errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_405);
                                        break;
                                    case 500:
                                    case 501:
                                    case 502:
                                    case 504:
                                    case 505:
                                    case 506:
                                    case 507:
                                    case 508:
                                    case 510:
                                    case 511:
                                        errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_500);
                                        break;
                                    case 503:
                                        errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_503);
                                        break;
                                    default:
                                        errorMessage = AppContext.getContext().getString(R.string.drNetwork_error_networkError_unknow);
                                        break;
                                }
                            }
                        }
                        // A 401 marks the session expired and sets the wrapper result to "login"
                        // whatever the body held.
                        if (response.code() == 401) {
                            errorContentWrapper.result = "login";
                            errorType = ErrorType.SessionExpired;
                        }

                        if (isShownErrorCode) {
                            errorMessage = errorMessage + " (" + response.code() + ")";
                        }
                        errorContentWrapper.code = errorCode;
                        errorContentWrapper.message = errorMessage;

                        contentWrapper = errorContentWrapper;
                    }
                }
            }
        }
    }

    /**
     * Joins the non-empty entries with single spaces, falling back to the default API error text.
     * Example: {"A", "", "B"} gives "A " at index 0, skips index 1, then adds "B" with no trailing
     * space, so the result is "A B".
     */
    private String buildErrorMessage(String[] errorMsgs) {
        String message = AppContext.getContext().getString(R.string.drNetwork_error_defaultApiError);
        if (errorMsgs != null && errorMsgs.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < errorMsgs.length; i++) {
                if (errorMsgs[i] != null && errorMsgs[i].length() > 0) {
                    sb.append(errorMsgs[i]);
                    if (i < errorMsgs.length - 1) {
                        sb.append(" ");
                    }
                }
            }
            if (sb.length() > 0) {
                message = sb.toString();
            }
        }
        return message;
    }

    /**
     * Puts the specific reason text into the general network error format string as its argument.
     */
    private String buildNetError(@StringRes int resId) {
        return AppContext.getContext().getString(R.string.drNetwork_error_networkError_fmt, AppContext.getContext().getString(resId));
    }
}
