package com.jalnenex.app.model.auth;

import td.b_2;

public class FormBodyParam {
    @b_2("name")
    public String name;
    @b_2("value")
    public String value;
    /**
     * value and values are separate fields; values stays null until assigned.
     */
    @b_2("values")
    public String[] values = null;
}
