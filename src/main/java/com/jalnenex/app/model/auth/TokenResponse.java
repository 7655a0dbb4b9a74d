/*
 * Gson model for an OAuth 2.0 token endpoint response; it maps the standard snake_case keys to
 * camelCase fields.
 */
package com.jalnenex.app.model.auth;

import com.google.gson.annotations.SerializedName;

public class TokenResponse {
    @SerializedName("access_token")
    public String accessToken;
    @SerializedName("token_type")
    public String tokenType;
    /**
     * In OAuth 2.0, expires_in counts seconds; a missing value here reads as 0.
     */
    @SerializedName("expires_in")
    public int expiresIn;
    @SerializedName("ext_expires_in")
    public int extExpiresIn;
    @SerializedName("scope")
    public String scope;
    @SerializedName("refresh_token")
    public String refreshToken;
    @SerializedName("id_token")
    public String idToken;
}
