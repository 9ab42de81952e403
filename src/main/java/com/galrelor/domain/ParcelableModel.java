package com.galrelor.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * A model that travels in a Parcel as its class name and its JSON, so that a subclass comes back
 * as itself. The inherited {@link #CREATOR} serves every subclass.
 */
public abstract class ParcelableModel implements Parcelable {
    private static final Gson gson = new Gson();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getClass().getName());
        dest.writeString(gson.toJson(this));
    }

    public static final Creator<ParcelableModel> CREATOR = new Creator<ParcelableModel>() {
        @Override
        public ParcelableModel createFromParcel(Parcel source) {
            try {
                Class<?> type = Class.forName(source.readString());
                return (ParcelableModel) gson.fromJson(source.readString(), type);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public ParcelableModel[] newArray(int size) {
            return new ParcelableModel[size];
        }
    };
}
