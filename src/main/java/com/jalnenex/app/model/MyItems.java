package com.jalnenex.app.model;

import java.util.List;

import td.b_2;

public class MyItems {
    /**
     * Null until assigned; an empty list and null are different states here.
     */
    @b_2("items")
    public List<String> items = null;
}
