/*
 * Gson model that holds an algorithm name and the "secret_key" string, which is mapped to the
 * secKey field.
 */
package com.jalnenex.app.model.crypto;

import com.google.gson.annotations.SerializedName;

public class MyCrypto {
    @SerializedName("algorithm")
    public String algorithm;
    @SerializedName("secret_key")
    public String secKey;
}
