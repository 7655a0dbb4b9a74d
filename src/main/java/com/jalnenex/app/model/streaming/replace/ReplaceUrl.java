package com.jalnenex.app.model.streaming.replace;

import json.JsonName;

/**
 * One pair that maps a "target" string to its "replacement" string.
 */
public class ReplaceUrl {

    @JsonName("target")
    public String target;

    @JsonName("replacement")
    public String replacement;

}
