package com.jalnenex.app.model.imdb;

import td.b_2;

public class AggregateRating {
    /**
     * float, left at 0 when never assigned, the same as a real zero rating.
     */
    @b_2("ratingValue")
    public float ratingValue;
}
