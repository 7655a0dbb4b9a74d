package com.jalnenex.app.model.auth;

import td.b_2;

public class Module {
    @b_2("id")
    public String id;
    /**
     * Null until assigned; holds plain strings rather than Client objects.
     */
    @b_2("clients")
    public String[] clients = null;
}
