package com.jalnenex.app.model.modules.mic;

import com.jalnenex.app.model.modules.Locale;

import java.util.List;

import td.b_2;

public class MicCategory {
    @b_2("catId")
    public String catId;
    @b_2("title")
    public String title;
    @b_2("isEnabled")
    public boolean isEnabled;
    @b_2("layout")
    public String layout;
    @b_2("order")
    public int order;
    @b_2("orderBy")
    public String orderBy;
    /**
     * Null until assigned; Locale is modules.Locale, not java.util.Locale.
     */
    @b_2("locales")
    public List<Locale> locales = null;
}
