/*
 * Holds the result, city and province strings returned by geocoding.
 */
package com.welronix.bpo.service;

import com.solmero.android.network.Entity;

/**
 * 地址解析
 */
public class GeocoderCityEntity implements Entity {
    public String result;
    public String city;
    public String province;
}
