/*
 * Gson model for one form field: a name plus a single value string and a values string array.
 */
package com.jalnenex.app.model.auth;

import com.google.gson.annotations.SerializedName;

public class FormBodyParam {
    @SerializedName("name")
    public String name;
    @SerializedName("value")
    public String value;
    @SerializedName("values")
    public String[] values = null;
}
