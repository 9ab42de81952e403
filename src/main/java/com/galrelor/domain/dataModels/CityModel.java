/*
 * Holds a city and its state or province with latitude and longitude, filled from JSON via the
 * Gson field names. It also converts itself into ContentValues for a database row in the
 * cityModels table.
 */
package com.galrelor.domain.dataModels;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.google.gson.annotations.SerializedName;

public class CityModel implements BaseColumns
{

    @SerializedName("city")
    public String   mCity;
    @SerializedName("stateProvince")
    public String   mStateProvince;
    /**
     * Set directly by the first constructor; toContentValues rebuilds it from mCity and
     * mStateProvince.
     */
    public String   mCityStateProvince;
    @SerializedName("latitude")
    public Double   mLatitude;
    @SerializedName("longitude")
    public Double   mLongitude;
    public static final String  DB_TABLE_NAME = "cityModels";
    public static final String  CITY_STATE_PROVINCE = "cityStateProvince";
    public static final int     CITY_STATE_PROVINCE_COLUMN = 1;
    public static final String  LATITUDE = "latitude";
    public static final int     LATITUDE_COLUMN = 2;
    public static final String  LONGITUDE = "longitude";
    public static final int     LONGITUDE_COLUMN = 3;
    public static final String  CITY = "city";
    public static final String  STATE_PROVINCE = "stateProvince";

    public CityModel(String cityStateProvince, Double latitude, Double longitude)
    {
        mCityStateProvince = cityStateProvince;
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public CityModel(String city, String stateProvince, Double latitude, Double longitude)
    {
        mCity = city;
        mStateProvince = stateProvince;
        mLatitude = latitude;
        mLongitude = longitude;
    }

    /**
     * Uppercases both parts and joins them with a comma and space, so "Austin" and "tx" give
     * "AUSTIN, TX". Both parts must be non-null.
     */
    public String buildCityStateProvinceString()
    {
        return mCity.toUpperCase() + ", " + mStateProvince.toUpperCase();
    }

    public ContentValues toContentValues()
    {
        // Rebuilding first replaces any value given to the first constructor.
        mCityStateProvince = buildCityStateProvinceString();
        ContentValues values = new ContentValues();
        // The separate city and state parts are not written as columns.
        values.put(CITY_STATE_PROVINCE,mCityStateProvince);
        values.put(LATITUDE,mLatitude);
        values.put(LONGITUDE,mLongitude);
        return values;
    }
}
