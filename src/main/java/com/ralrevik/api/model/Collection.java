package com.ralrevik.api.model;

import org.joda.time.DateTime;

/**
 * Holds one collection's title, description, slug and banner details as deserialized from the API.
 */
public class Collection {

    public DateTime createdAt;
    public int id;

    public String title;
    public String description;
    public String metadata;
    public String slug;

    public String bannerContentType;

    public String bannerFileName;

    public String hexValue;
}
