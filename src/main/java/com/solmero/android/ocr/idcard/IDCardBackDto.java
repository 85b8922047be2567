/*
 * Parcelable holder for the fields read from the back of an ID card plus the path of its captured
 * image, passed between activities as an intent extra. Setters return the same object so calls can
 * be chained, as the helper does when filling intents.
 */
package com.solmero.android.ocr.idcard;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * IDCardBackDto
 * 
 *
 */
public class IDCardBackDto implements Parcelable {

    public static final Parcelable.Creator<IDCardBackDto> CREATOR =
        new Parcelable.Creator<IDCardBackDto>() {
            @Override
            public IDCardBackDto createFromParcel(Parcel source) {
                return new IDCardBackDto(source);
            }

            @Override
            public IDCardBackDto[] newArray(int size) {
                return new IDCardBackDto[size];
            }
        };

    private String office;

    private String validDate;

    private String filepath;

    public IDCardBackDto() {}

    /**
     * Reads fields in the same order writeToParcel writes them (office, validDate, filepath);
     * changing one order without the other would swap fields after a round trip.
     */
    protected IDCardBackDto(Parcel in) {
        office = in.readString();
        validDate = in.readString();
        filepath = in.readString();
    }

    public String getFilepath() {
        return filepath;
    }

    public IDCardBackDto setFilepath(String filepath) {
        this.filepath = filepath;
        return this;
    }

    public String getOffice() {
        return office;
    }

    public IDCardBackDto setOffice(String office) {
        this.office = office;
        return this;
    }

    public String getValidDate() {
        return validDate;
    }

    public IDCardBackDto setValidDate(String validDate) {
        this.validDate = validDate;
        return this;
    }

    /**
     * True when office or validDate is null or empty; filepath is not checked, so a dto with an
     * image but no text is still invalid.
     */
    public boolean isInvalid() {
        return TextUtils.isEmpty(office) || TextUtils.isEmpty(validDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(office);
        dest.writeString(validDate);
        dest.writeString(filepath);
    }
}
