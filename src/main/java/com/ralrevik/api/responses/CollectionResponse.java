/*
 * Wraps a list of Collection under a single data field.
 */
package com.ralrevik.api.responses;

import com.ralrevik.api.model.Collection;

import java.util.List;

public class CollectionResponse
{
    public List<Collection> data;
}
