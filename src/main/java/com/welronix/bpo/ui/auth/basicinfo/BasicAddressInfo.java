/*
 * A parcelable name and code pair that forms the base of the country, province and city address
 * tree. Subclasses first write these two strings through super.writeToParcel and then append their
 * own child list.
 */
package com.welronix.bpo.ui.auth.basicinfo;

import android.os.Parcel;
import android.os.Parcelable;

public class BasicAddressInfo implements Parcelable {

    public String name;
    public String code;

    public BasicAddressInfo() {}

    /**
     * Fields are read in the same order writeToParcel writes them, name then code; changing one
     * order without the other mixes the fields up.
     */
    protected BasicAddressInfo(Parcel in) {
        name = in.readString();
        code = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(code);
    }

    /**
     * Each subclass declares its own CREATOR, so the parcel is rebuilt as the declared subclass.
     */
    public static final Parcelable.Creator<BasicAddressInfo> CREATOR =
            new Parcelable.Creator<BasicAddressInfo>() {
                @Override
                public BasicAddressInfo createFromParcel(Parcel in) {
                    return new BasicAddressInfo(in);
                }

                @Override
                public BasicAddressInfo[] newArray(int size) {
                    return new BasicAddressInfo[size];
                }
            };

}
