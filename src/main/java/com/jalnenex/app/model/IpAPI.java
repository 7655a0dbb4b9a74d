package com.jalnenex.app.model;

import td.b_2;

public class IpAPI {
    @b_2("status")
    public String status;
    @b_2("country")
    public String country;
    @b_2("countryCode")
    public String countryCode;
    @b_2("city")
    public String city;
    @b_2("isp")
    public String isp;
    /**
     * lat and lon are float, about seven significant digits, and read 0 when never assigned.
     */
    @b_2("lat")
    public float lat;
    @b_2("lon")
    public float lon;
    @b_2("timezone")
    public String timezone;
    @b_2("currency")
    public String currency;
    @b_2("query")
    public String query;
}
