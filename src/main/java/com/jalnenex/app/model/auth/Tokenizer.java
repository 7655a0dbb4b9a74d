/*
 * Gson root model for auth settings: a token endpoint, token, type and lifetime fields, and lists
 * of Module and Client entries.
 */
package com.jalnenex.app.model.auth;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class Tokenizer {
    @SerializedName("token_endpoint")
    public String tokenEndpoint;
    @SerializedName("access_token")
    public String accessToken;
    @SerializedName("token_type")
    public String tokenType;
    @SerializedName("expires_in")
    public int expiresIn;
    /**
     * Both lists stay null, not empty, when their keys are absent, so callers need a null check
     * before they iterate.
     */
    @SerializedName("modules")
    public List<Module> modules = null;
    @SerializedName("clients")
    public List<Client> clients = null;
}
