package com.jalnenex.app.model.onedrive;

import com.google.gson.annotations.SerializedName;

/** A OneDrive item: where to download it and its file type. */
public class OneDrive {

    @SerializedName("downloadUrl")
    public String downloadUrl;

    @SerializedName("file")
    public File file;

    public static class File {

        @SerializedName("mimeType")
        public String mimeType;
    }
}
