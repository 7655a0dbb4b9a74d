package com.jalnenex.app.model;

import td.b_2;

/**
 * User-Agents
 */

public class UserAgents {
    /**
     * Stays null when never assigned, so check before indexing or reading length.
     */
    @b_2("user_agents")
    public String[] userAgents = null;
}
