package com.jalnenex.app.model.auth;

import java.util.List;

import td.b_2;

public class Tokenizer {
    @b_2("token_endpoint")
    public String tokenEndpoint;
    @b_2("access_token")
    public String accessToken;
    @b_2("token_type")
    public String tokenType;
    @b_2("expires_in")
    public int expiresIn;
    /**
     * Module here resolves to this package's auth Module, not modules.mav.Module.
     */
    @b_2("modules")
    public List<Module> modules = null;
    @b_2("clients")
    public List<Client> clients = null;
}
