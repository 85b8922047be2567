package com.welronix.bpo.ui.auth.basicinfo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A city with its districts. The district level receives it as parcelable_data.
 */
public class CityInfo extends BasicAddressInfo {

    public ArrayList<BasicAddressInfo> items; // district

    public CityInfo() {}

    protected CityInfo(Parcel in) {
        super(in);
        items = in.createTypedArrayList(BasicAddressInfo.CREATOR);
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

    public static final Parcelable.Creator<CityInfo> CREATOR =
            new Parcelable.Creator<CityInfo>() {
                @Override
                public CityInfo createFromParcel(Parcel in) {
                    return new CityInfo(in);
                }

                @Override
                public CityInfo[] newArray(int size) {
                    return new CityInfo[size];
                }
            };
}
