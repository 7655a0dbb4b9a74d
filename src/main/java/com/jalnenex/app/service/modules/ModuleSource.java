/*
 * The constructor copies one module's asset values, turning nulls into empty strings, and sets
 * that module's Blogger API key. isBlogger then chooses between the two sources, and wordpress
 * returns the matching REST interface. Any name other than mav, mic or mub falls through to muv in
 * both places. A missing asset leaves empty strings and zero page sizes, so that module is read
 * from WordPress.
 */
package com.jalnenex.app.service.modules;

import android.content.Context;
import android.text.TextUtils;

import com.jalnenex.app.api.wordpress.WPInterface;
import com.jalnenex.app.api.wordpress.mav.WPMavRestClient;
import com.jalnenex.app.api.wordpress.mic.WPMicRestClient;
import com.jalnenex.app.api.wordpress.mub.WPMubRestClient;
import com.jalnenex.app.api.wordpress.muv.WPMuvRestClient;
import com.jalnenex.app.model.modules.mav.SubModuleMav;
import com.jalnenex.app.model.modules.mic.ModuleMic;
import com.jalnenex.app.model.modules.mub.ModuleMub;
import com.jalnenex.app.model.modules.muv.ModuleMuv;

import ads.AppConfigs;
import ads.ModuleUtils;

/**
 * Where one module's posts come from, read from its module asset as its workers read it: its Blogger
 * blog when url and blog id are both set, else its WordPress site.
 */
final class ModuleSource {
    final String name;
    /**
     * Empty defaults let isBlogger trim without a null check.
     */
    String url = "", googleBlogId = "", apiKey = "";
    /**
     * Zero when the asset is missing; the workers raise these to their own minimums.
     */
    int postPerPage, relatedPerPage;

    /** name: mav, mic, mub or muv. */
    ModuleSource(Context context, String name) {
        this.name = name;
        if ("mav".equals(name)) {
            SubModuleMav m = ModuleUtils.getSubModuleMav(context);
            if (m != null) set(m.url, m.googleBlogId, m.postPerPage, m.relatedPerPage);
            // The API key is set even when the asset is missing.
            apiKey = AppConfigs.getBloggerMavApiKey();
        } else if ("mic".equals(name)) {
            ModuleMic m = ModuleUtils.getModuleMic(context);
            if (m != null) set(m.url, m.googleBlogId, m.postPerPage, m.relatedPerPage);
            apiKey = AppConfigs.getBloggerMicApiKey();
        } else if ("mub".equals(name)) {
            ModuleMub m = ModuleUtils.getModuleMub(context);
            if (m != null) set(m.url, m.googleBlogId, m.postPerPage, m.relatedPerPage);
            apiKey = AppConfigs.getBloggerMubApiKey();
        } else {
            ModuleMuv m = ModuleUtils.getModuleMuv(context);
            if (m != null) set(m.url, m.googleBlogId, m.postPerPage, m.relatedPerPage);
            apiKey = AppConfigs.getBloggerMuvApiKey();
        }
    }

    private void set(String url, String googleBlogId, int postPerPage, int relatedPerPage) {
        this.url = url == null ? "" : url;
        this.googleBlogId = googleBlogId == null ? "" : googleBlogId;
        this.postPerPage = postPerPage;
        this.relatedPerPage = relatedPerPage;
    }

    boolean isBlogger() {
        // Whitespace counts as empty: a set url with a blank blog id gives WordPress.
        return !TextUtils.isEmpty(url.trim()) && !TextUtils.isEmpty(googleBlogId.trim());
    }

    WPInterface wordpress(Context context) {
        if ("mav".equals(name)) return WPMavRestClient.getWpInterface(context);
        if ("mic".equals(name)) return WPMicRestClient.getWpMicInterface(context);
        if ("mub".equals(name)) return WPMubRestClient.getWpMubInterface(context);
        return WPMuvRestClient.getWpMuvInterface(context);
    }
}
