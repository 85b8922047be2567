/*
 * One page of banners as decoded from JSON. totalRecords is stored separately, so it holds
 * whatever count the JSON carries rather than the size of list. If a key is absent from the JSON,
 * its field keeps its default (null list, zero count).
 */
package com.solmero.android.account.register.net.entity;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class BannerListEntity implements Entity {

    @JsonProperty
    private ArrayList<BannerEntity> list;
    @JsonProperty
    private int totalRecords;

    public ArrayList<BannerEntity> getList() {
        return list;
    }

    public int getTotalRecords() {
        return totalRecords;
    }
}
