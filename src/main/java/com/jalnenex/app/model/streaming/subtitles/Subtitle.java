/*
 * Gson model for one subtitle JSON entry, holding seven string fields mapped by their
 * SerializedName keys, including mime_type, which maps to the camel-case mimeType field.
 */
package com.jalnenex.app.model.streaming.subtitles;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("SpellCheckingInspection")
public class Subtitle {
    
    @SerializedName("url")
    public String url;

    @SerializedName("file")
    public String file;

    @SerializedName("code")
    public String code;

    @SerializedName("label")
    public String label;

    @SerializedName("title")
    public String title;

    @SerializedName("kind")
    public String kind;

    @SerializedName("mime_type")
    public String mimeType;
}
