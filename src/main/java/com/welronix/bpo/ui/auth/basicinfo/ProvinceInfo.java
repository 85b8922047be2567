/*
 * The middle node of the address tree, holding the cities of one province that PickAddressFragment
 * passes down as "parcelable_data". It parcels the inherited name and code first and then the city
 * list.
 */
package com.welronix.bpo.ui.auth.basicinfo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ProvinceInfo extends BasicAddressInfo {

    public ArrayList<CityInfo> items; // city


    public ProvinceInfo() {}

    protected ProvinceInfo(Parcel in) {
        super(in);
        // Read after super(in) to match writeToParcel; a null list that was written comes back as
        // null.
        items = in.createTypedArrayList(CityInfo.CREATOR);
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

    public static final Parcelable.Creator<ProvinceInfo> CREATOR =
            new Parcelable.Creator<ProvinceInfo>() {
                @Override
                public ProvinceInfo createFromParcel(Parcel in) {
                    return new ProvinceInfo(in);
                }

                @Override
                public ProvinceInfo[] newArray(int size) {
                    return new ProvinceInfo[size];
                }
            };

}
