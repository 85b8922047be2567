/*
 * The top node of the address tree, holding the province list that PickAddressFragment parses from
 * cities.json. It parcels the inherited name and code first and then the province list.
 */
package com.welronix.bpo.ui.auth.basicinfo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CountryInfo extends BasicAddressInfo {

    public ArrayList<ProvinceInfo> items;


    public CountryInfo() {}

    protected CountryInfo(Parcel in) {
        super(in);
        // Read after super(in) to match the write order; a null list written by writeTypedList
        // comes back as null from createTypedArrayList.
        items = in.createTypedArrayList(ProvinceInfo.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(items);
    }

    public static final Parcelable.Creator<CountryInfo> CREATOR =
            new Parcelable.Creator<CountryInfo>() {
                @Override
                public CountryInfo createFromParcel(Parcel in) {
                    return new CountryInfo(in);
                }

                @Override
                public CountryInfo[] newArray(int size) {
                    return new CountryInfo[size];
                }
            };

}
