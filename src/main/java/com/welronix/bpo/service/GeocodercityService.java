/*
 * Turns a latitude and longitude, both sent as query strings, into the city and province carried
 * by a ContentWrapper of GeocoderCityEntity.
 */
package com.welronix.bpo.service;

import com.solmero.android.network.ContentWrapper;

import io.reactivex.Flowable;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GeocodercityService {
    /**
     * GPS经纬度地址换算为地址
     *
     * @param latitude  纬度
     * @param longitude 经度
     * @return 成功判断
     */
    @GET("gw/cashloan/api/v2/borrower/geography/geocodercity")
    Flowable<Result<ContentWrapper<GeocoderCityEntity>>> getGeocodercity(@Query("lat") String latitude, @Query("lng") String longitude);
}
