/*
 * Gson model for a schema.org aggregateRating object; it keeps only ratingValue, as a float.
 */
package com.jalnenex.app.model.imdb;

import com.google.gson.annotations.SerializedName;

public class AggregateRating {
    @SerializedName("ratingValue")
    public float ratingValue;
}
