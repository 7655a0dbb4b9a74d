/*
 * Gson model for an IP lookup JSON response, giving a status, country and code, city, provider,
 * coordinates, timezone, currency and the query value.
 */
package com.jalnenex.app.model;

import com.google.gson.annotations.SerializedName;

public class IpAPI {
    @SerializedName("status")
    public String status;
    @SerializedName("country")
    public String country;
    @SerializedName("countryCode")
    public String countryCode;
    @SerializedName("city")
    public String city;
    @SerializedName("isp")
    public String isp;
    /**
     * lat and lon are floats, which keep about seven significant digits of each coordinate.
     */
    @SerializedName("lat")
    public float lat;
    @SerializedName("lon")
    public float lon;
    @SerializedName("timezone")
    public String timezone;
    @SerializedName("currency")
    public String currency;
    @SerializedName("query")
    public String query;
}
