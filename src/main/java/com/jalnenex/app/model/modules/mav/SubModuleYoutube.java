package com.jalnenex.app.model.modules.mav;

import java.util.List;

import td.b_2;

public class SubModuleYoutube {
    /**
     * Null until assigned, so check before iterating the kinds.
     */
    @b_2("kinds")
    public List<Kind> kinds = null;
}
