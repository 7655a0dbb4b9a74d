package com.jalnenex.app.model.auth;

import td.b_2;

public class TokenResponse {
    @b_2("access_token")
    public String accessToken;
    @b_2("token_type")
    public String tokenType;
    /**
     * expires_in and ext_expires_in are int and read 0 when never assigned.
     */
    @b_2("expires_in")
    public int expiresIn;
    @b_2("ext_expires_in")
    public int extExpiresIn;
    @b_2("scope")
    public String scope;
    @b_2("refresh_token")
    public String refreshToken;
    @b_2("id_token")
    public String idToken;
}
