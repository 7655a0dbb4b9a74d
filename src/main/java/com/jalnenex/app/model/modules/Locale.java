package com.jalnenex.app.model.modules;

import td.b_2;

/**
 * Not java.util.Locale; imports of this type must name this package.
 */
public class Locale {
    @b_2("id")
    public String id;
    @b_2("language")
    public String language;
    @b_2("title")
    public String title;
}
