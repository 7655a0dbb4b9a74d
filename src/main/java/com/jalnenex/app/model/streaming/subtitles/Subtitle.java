package com.jalnenex.app.model.streaming.subtitles;

import json.JsonName;

/**
 * One subtitle track, held as plain string fields that all start as null.
 */
@SuppressWarnings("SpellCheckingInspection")
public class Subtitle {
    
    @JsonName("url")
    public String url;

    @JsonName("file")
    public String file;

    @JsonName("code")
    public String code;

    @JsonName("label")
    public String label;

    @JsonName("title")
    public String title;

    @JsonName("kind")
    public String kind;

    @JsonName("mime_type")
    public String mimeType;
}
