package com.jalnenex.app.model.auth;

import java.util.List;

import td.b_2;

public class Client {
    @b_2("id")
    public String id;
    @b_2("project")
    public String project;
    @b_2("email")
    public String email;
    @b_2("token_json_url")
    public String tokenJsonUrl;
    /**
     * Null until assigned, not an empty list, so check before iterating.
     */
    @b_2("form_body_params")
    public List<FormBodyParam> formBodyParams = null;
    /**
     * Both flags default to false when never assigned.
     */
    @b_2("is_check_expiration")
    public boolean isCheckExpiration;
    @b_2("is_get_token_from_json")
    public boolean isGetTokenFromJson;
}
