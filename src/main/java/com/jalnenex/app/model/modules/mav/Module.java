package com.jalnenex.app.model.modules.mav;

import td.b_2;

/**
 * Shares its simple name with auth.Module, so import it by full package.
 */
public class Module {
    @b_2("sub_module_mav")
    public SubModuleMav subModuleMav;
    @b_2("sub_module_youtube")
    public SubModuleYoutube subModuleYoutube;
}
