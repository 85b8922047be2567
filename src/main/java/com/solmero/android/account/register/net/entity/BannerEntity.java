/*
 * Holds one banner record that Jackson fills from the annotated fields, exposed through read-only
 * getters. It also implements Parcelable so a banner can be passed between Android components.
 * writeToParcel and the Parcel constructor must handle the fields in the same order and with the
 * same types. CREATOR is the hook Android uses to rebuild instances from a Parcel.
 */
package com.solmero.android.account.register.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

public class BannerEntity implements Parcelable, Entity {

    @JsonProperty
    private String id;
    @JsonProperty
    private long modifyDate;
    @JsonProperty
    private long createDate;
    @JsonProperty
    private String image;
    @JsonProperty
    private long from;
    @JsonProperty
    private long until;
    @JsonProperty
    private String name;
    @JsonProperty
    private String link;
    @JsonProperty
    private String createdBy;
    @JsonProperty
    private int order;
    @JsonProperty
    private boolean isValid;

    public String getId() {
        return id;
    }

    public long getModifyDate() {
        return modifyDate;
    }

    public long getCreateDate() {
        return createDate;
    }

    public String getImage() {
        return image;
    }

    public long getFrom() {
        return from;
    }

    public long getUntil() {
        return until;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public int getOrder() {
        return order;
    }

    public boolean isValid() {
        return isValid;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor. If a field is
        // added in only one place, or at a different position, every later value is read into the
        // wrong field.
        dest.writeString(this.id);
        dest.writeLong(this.modifyDate);
        dest.writeLong(this.createDate);
        dest.writeString(this.image);
        dest.writeLong(this.from);
        dest.writeLong(this.until);
        dest.writeString(this.name);
        dest.writeString(this.link);
        dest.writeString(this.createdBy);
        dest.writeInt(this.order);
        // The flag is stored as a byte (1 for true, 0 for false) and read back as true for any
        // nonzero byte.
        dest.writeByte(this.isValid ? (byte) 1 : (byte) 0);
    }

    /**
     * Jackson creates instances through this empty constructor and then sets the annotated fields.
     */
    public BannerEntity() {
    }

    /**
     * Only reached through CREATOR. It reads the values in exactly the sequence writeToParcel
     * wrote them.
     */
    protected BannerEntity(Parcel in) {
        this.id = in.readString();
        this.modifyDate = in.readLong();
        this.createDate = in.readLong();
        this.image = in.readString();
        this.from = in.readLong();
        this.until = in.readLong();
        this.name = in.readString();
        this.link = in.readString();
        this.createdBy = in.readString();
        this.order = in.readInt();
        this.isValid = in.readByte() != 0;
    }

    /**
     * Android finds this static field by name when unparcelling; newArray gives typed arrays for
     * Parcel array reads.
     */
    public static final Creator<BannerEntity> CREATOR = new Creator<BannerEntity>() {
        @Override
        public BannerEntity createFromParcel(Parcel source) {
            return new BannerEntity(source);
        }

        @Override
        public BannerEntity[] newArray(int size) {
            return new BannerEntity[size];
        }
    };
}
