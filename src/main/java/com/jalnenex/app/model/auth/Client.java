/*
 * Gson model for one entry in Tokenizer.clients: identity strings, a token JSON URL, form-body
 * parameters and two boolean switches.
 */
package com.jalnenex.app.model.auth;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class Client {
    @SerializedName("id")
    public String id;
    @SerializedName("project")
    public String project;
    @SerializedName("email")
    public String email;
    @SerializedName("token_json_url")
    public String tokenJsonUrl;
    /**
     * Each FormBodyParam carries a name with a value and a values array; this list is null, not
     * empty, when the key is absent.
     */
    @SerializedName("form_body_params")
    public List<FormBodyParam> formBodyParams = null;
    @SerializedName("is_check_expiration")
    public boolean isCheckExpiration;
    @SerializedName("is_get_token_from_json")
    public boolean isGetTokenFromJson;
}
