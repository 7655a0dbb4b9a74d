package com.jalnenex.app.model.modules.mav;

import td.b_2;

public class Kind {
    @b_2("kindId")
    public String kindId;
    @b_2("isEnabled")
    public boolean isEnabled;
    /**
     * order defaults to 0 when never assigned; isEnabled defaults to false.
     */
    @b_2("order")
    public int order;
    @b_2("title")
    public String title;
}
