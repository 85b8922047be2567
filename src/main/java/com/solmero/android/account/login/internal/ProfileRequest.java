/*
 * Fetches an access token. Helper.requestAccessToken resolves the getToken resource through
 * AuthUrlBuilder and POSTs to it with no body. It returns a Flowable of Result, so failures arrive
 * inside the Result rather than as stream errors. AccessTokenContent is the Jackson-mapped
 * payload, holding an open uid, status, expiry, token, user id and user name behind read-only
 * getters.
 */
package com.solmero.android.account.login.internal;

import android.content.Context;

import com.solmero.android.account.R;
import com.solmero.android.account.utils.AuthUrlBuilder;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.Entity;
import com.solmero.android.network.NetworkFactory;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.reactivex.Flowable;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface ProfileRequest {

    @POST
    Flowable<Result<ContentWrapper<AccessTokenContent>>> getAccessToken(@Url String url);

    /**
     * Fields absent from the JSON keep Java defaults: null for strings and 0 for expiredTime and
     * userId.
     */
    class AccessTokenContent implements Entity {
        private static final long serialVersionUID = 1L;

        @JsonProperty
        private String openUid;

        @JsonProperty
        private String status;

        @JsonProperty
        private long expiredTime;

        @JsonProperty
        private String accessToken;

        @JsonProperty
        private long userId;

        @JsonProperty
        private String userName;

        /**
         * 获取状态.
         *
         * @return 状态
         */
        public String getStatus() {
            return status;
        }

        /**
         * 获取过期时间.
         *
         * @return 过期时间.
         */
        public long getExpiredTime() {
            return expiredTime;
        }

        /**
         * 获取访问token.
         *
         * @return 访问token
         */
        public String getAccessToken() {
            return accessToken;
        }

        /**
         * 获取用户id.
         *
         * @return 用户id
         */
        public long getUserId() {
            return userId;
        }

        /**
         * 获取用户名.
         *
         * @return 用户名
         */
        public String getUserName() {
            return userName;
        }

        /**
         * 获取授权id.
         *
         * @return 授权id
         */
        public String getOpenUid() {
            return openUid;
        }
    }

    class Helper {
        public static Flowable<Result<ContentWrapper<AccessTokenContent>>> requestAccessToken(Context context) {
            // A fresh service is created on each call; the request is sent only when the returned
            // Flowable is subscribed.
            ProfileRequest request = NetworkFactory.getRetrofit().create(ProfileRequest.class);
            return request.getAccessToken(
                    AuthUrlBuilder.resolveUrl(context.getString(R.string.drlogin_config_api_getToken)));
        }
    }

}
