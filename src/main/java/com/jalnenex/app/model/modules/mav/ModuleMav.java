package com.jalnenex.app.model.modules.mav;

import td.b_2;

public class ModuleMav {
    @b_2("version")
    public String version;
    /**
     * Resolves to modules.mav.Module in this package, not auth.Module.
     */
    @b_2("module")
    public Module module;
}
