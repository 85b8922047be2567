/*
 * Retrofit calls for the contacts material: the POST sends every contact inside one form field,
 * and the GET on the same path returns them parsed into ContactsEntity.
 */
package com.welronix.bpo.service.auth;

import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.EmptyEntity;

import io.reactivex.Flowable;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface ContactsService {
    /**
     * The caller must encode the whole contact list into this single string before calling.
     */
    @FormUrlEncoded
    @POST("gw/cashloan/api/v2/cashloan/material/contacts")
    Flowable<Result<ContentWrapper<EmptyEntity>>> postContacts(@Field("contacts") String contacts);

    @GET("gw/cashloan/api/v2/cashloan/material/contacts")
    Flowable<Result<ContentWrapper<ContactsEntity>>> getContacts();
}
