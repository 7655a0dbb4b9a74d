package com.jalnenex.app.model.modules.muv;

import java.util.ArrayList;
import java.util.List;

/**
 * The MUV title-suggestion setting (remote config muv_search_suggestions_json): the suggestion URL
 * (%s first letter, %s query) with its headers and timeouts in seconds, where the titles and their
 * types stand in the answer, the types kept, words that drop a title, and the query's length cap.
 */
public class MuvSearchSuggestions {
    public String imdbSearchUrl;
    public ArrayList<String> imdbHeaders;
    public long connectionTimeout;
    public long readTimeout;
    public String imdbResultsArray;
    public String imdbTitle;
    public String imdbType;
    public List<String> imdbAllowedTypes;
    public List<String> filterWords;
    public int maxChars;
}
