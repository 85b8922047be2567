/*
 * Parcelable pair of the front and back dtos, which IDCardDetectHelper.idCardDtoFromIntent builds
 * from a result intent. toString flattens the text fields of both halves into one line, printing
 * null for a missing half, and leaves out both image paths.
 */
package com.solmero.android.ocr.idcard;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

/**
 * IDCardDto
 *
 */
public class IDCardDto implements Parcelable {
    public static final Parcelable.Creator<IDCardDto> CREATOR =
            new Parcelable.Creator<IDCardDto>() {
                @Override
                public IDCardDto createFromParcel(Parcel source) {
                    return new IDCardDto(source);
                }

                @Override
                public IDCardDto[] newArray(int size) {
                    return new IDCardDto[size];
                }
            };

    /**
     * Set through the constructor or the chaining setters; the setters take any value, and
     * toString copes with a null half.
     */
    private IDCardFrontDto idCardFront;

    private IDCardBackDto idCardBack;

    public IDCardDto(@NonNull IDCardFrontDto idCardFront, @NonNull IDCardBackDto idCardBack) {
        this.idCardFront = idCardFront;
        this.idCardBack = idCardBack;
    }

    public IDCardBackDto getIdCardBack() {
        return idCardBack;
    }

    public IDCardDto setIdCardBack(IDCardBackDto idCardBack) {
        this.idCardBack = idCardBack;
        return this;
    }

    public IDCardFrontDto getIdCardFront() {
        return idCardFront;
    }

    public IDCardDto setIdCardFront(IDCardFrontDto idCardFront) {
        this.idCardFront = idCardFront;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder strBui = new StringBuilder();

        strBui.append("id_card: { name: ");
        strBui.append(idCardFront == null ? null : idCardFront.getName());

        strBui.append(", id_number: ");
        strBui.append(idCardFront == null ? null : idCardFront.getIdNumber());

        strBui.append(", address: ");
        strBui.append(idCardFront == null ? null : idCardFront.getAddress());

        strBui.append(", birth: ");
        strBui.append(idCardFront == null ? null : idCardFront.getBirth());

        strBui.append(", sex: ");
        strBui.append(idCardFront == null ? null : idCardFront.getSex());

        strBui.append(", nation: ");
        strBui.append(idCardFront == null ? null : idCardFront.getNation());

        strBui.append(", office: ");
        strBui.append(idCardBack == null ? null : idCardBack.getOffice());

        strBui.append(", valid_date: ");
        strBui.append(idCardBack == null ? null : idCardBack.getValidDate());

        strBui.append("} ");

        return strBui.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes front then back; the Parcel constructor must read them in this same order.
        dest.writeParcelable(this.idCardFront, flags);
        dest.writeParcelable(this.idCardBack, flags);
    }

    protected IDCardDto(Parcel in) {
        // Each half is read with its own class's loader so that its Parcelable creator can be
        // found.
        this.idCardFront = in.readParcelable(IDCardFrontDto.class.getClassLoader());
        this.idCardBack = in.readParcelable(IDCardBackDto.class.getClassLoader());
    }

}
