/*
 * Parcelable holder for the text read from the front of an ID card plus the path of its captured
 * image, passed between screens inside intents. Setters return this, so several fields can be set
 * in one chained expression.
 */
package com.solmero.android.ocr.idcard;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class IDCardFrontDto implements Parcelable {
    private String idNumber;
    private String name;
    private String address;
    private String birth;
    private String sex;
    private String nation;
    private String filepath;

    public String getAddress() {
        return address;
    }

    public IDCardFrontDto setAddress(String address) {
        this.address = address;
        return this;
    }

    public String getBirth() {
        return birth;
    }

    public IDCardFrontDto setBirth(String birth) {
        this.birth = birth;
        return this;
    }

    public String getFilepath() {
        return filepath;
    }

    public IDCardFrontDto setFilepath(String filepath) {
        this.filepath = filepath;
        return this;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public IDCardFrontDto setIdNumber(String idNumber) {
        this.idNumber = idNumber;
        return this;
    }

    public String getName() {
        return name;
    }

    public IDCardFrontDto setName(String name) {
        this.name = name;
        return this;
    }

    public String getSex() {
        return sex;
    }

    public IDCardFrontDto setSex(String sex) {
        this.sex = sex;
        return this;
    }

    public String getNation() {
        return nation;
    }

    public IDCardFrontDto setNation(String nation) {
        this.nation = nation;
        return this;
    }

    /**
     * 姓名、地址或身份证号是否有缺失
     */
    public boolean isInvalid() {
        // Only name, address and ID number are checked: a null or empty value in any of them makes
        // the card invalid, while birth, sex, nation and file path may be absent.
        return TextUtils.isEmpty(name) || TextUtils.isEmpty(address) || TextUtils.isEmpty(idNumber);
    }

    @Override
    public String toString() {
        // The file path is left out of this text.
        return "{ idNumber: " + idNumber + ", name: " + name + ", address: " + address + ", birth: " + birth + ", sex: " + sex + ", nation: " + nation + " }";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All seven fields are strings written in a fixed order. The Parcel constructor must read
        // them in exactly this order, otherwise values land in the wrong fields without any error.
        dest.writeString(idNumber);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(birth);
        dest.writeString(sex);
        dest.writeString(nation);
        dest.writeString(filepath);
    }

    /**
     * Parcelable requires this static CREATOR; the framework calls it to rebuild single objects
     * and arrays from a parcel.
     */
    public static final Creator<IDCardFrontDto> CREATOR = new Creator<IDCardFrontDto>() {
        @Override
        public IDCardFrontDto createFromParcel(Parcel in) {
            return new IDCardFrontDto(in);
        }

        @Override
        public IDCardFrontDto[] newArray(int size) {
            return new IDCardFrontDto[size];
        }
    };

    public IDCardFrontDto() {
    }

    /**
     * Mirrors writeToParcel field for field, so null strings written there come back as null.
     */
    protected IDCardFrontDto(Parcel in) {
        idNumber = in.readString();
        name = in.readString();
        address = in.readString();
        birth = in.readString();
        sex = in.readString();
        nation = in.readString();
        filepath = in.readString();
    }
}
