/*
 * Holds one perk with an id, status, points, a canConnect flag, a title and a type. It can be
 * passed between Android components as a Parcelable and also through Java serialization. isRedeem
 * and isEarn classify the perk by an exact, case-sensitive comparison of type with fixed strings.
 * The Parcel constructor reads fields in exactly the order writeToParcel writes them.
 */
package com.weldaza.fma.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Perk implements Parcelable, Serializable {

    private static final long serialVersionUID = 7112267807004033959L;

    private static final String EARN = "EARN";
    private static final String REDEEM = "REDEEM";

    private int id;
    private String status;
    private int points;
    private boolean canConnect;
    private String title;
    private String type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public boolean isCanConnect() {
        return canConnect;
    }

    public void setCanConnect(boolean canConnect) {
        this.canConnect = canConnect;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Calling equals on the constant means a null type gives false rather than an exception;
     * lower-case "redeem" also gives false.
     */
    public boolean isRedeem() {
        return REDEEM.equals(type);
    }

    public boolean isEarn() {
        return EARN.equals(type);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Perk[")
                .append("id=").append(id)
                .append(", status=").append(status)
                .append(", points=").append(points)
                .append(", canConnect=").append(canConnect)
                .append(", title=").append(title)
                .append(", type=").append(type)
                .append("]");

        return sb.toString();
    }

    public Perk() {
    }

    /**
     * Reads id, status, points, canConnect, title and type in the same order writeToParcel writes
     * them; changing one side without the other shifts every later read. canConnect comes back
     * true for any non-zero byte.
     */
    protected Perk(Parcel in) {
        id = in.readInt();
        status = in.readString();
        points = in.readInt();
        canConnect = in.readByte() != 0;
        title = in.readString();
        type = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(status);
        dest.writeInt(points);
        // The flag is written as one byte, 1 for true and 0 for false, to match the readByte check
        // in the Parcel constructor.
        dest.writeByte((byte) (canConnect ? 1 : 0));
        dest.writeString(title);
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this CREATOR to rebuild Perk objects and arrays from a Parcel.
     */
    public static final Creator<Perk> CREATOR = new Creator<Perk>() {
        @Override
        public Perk createFromParcel(Parcel in) {
            return new Perk(in);
        }

        @Override
        public Perk[] newArray(int size) {
            return new Perk[size];
        }
    };
}
