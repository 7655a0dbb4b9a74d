package com.jalnenex.app.model.crypto;

import td.b_2;

public class MyCrypto {
    @b_2("algorithm")
    public String algorithm;
    /**
     * The field name secKey differs from the annotation's secret_key; keep both spellings.
     */
    @b_2("secret_key")
    public String secKey;
}
