package com.jalnenex.app.model;

import td.b_2;

/**
 * API keys
 */

public class APIKeys {
    /**
     * Stays null, not an empty array, when never assigned, so check before indexing.
     */
    @b_2("api_keys")
    public String[] keys = null;
}
