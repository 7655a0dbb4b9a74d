package com.jalnenex.app.model.streaming.replace;

import java.util.List;

import json.JsonName;

/**
 * Wrapper for the JSON "replace_urls" array of ReplaceUrl pairs.
 */
public class ReplaceUrls {

    @JsonName("replace_urls")
    public List<ReplaceUrl> replaceUrls;
}
