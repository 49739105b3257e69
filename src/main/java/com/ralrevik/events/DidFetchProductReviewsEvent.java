/*
 * Holds a ProductReviewsResponse; the constructor stores its data argument in response as is.
 */
package com.ralrevik.events;

import com.ralrevik.api.responses.ProductReviewsResponse;

public class DidFetchProductReviewsEvent
{
    public ProductReviewsResponse response;
    
    public DidFetchProductReviewsEvent(final ProductReviewsResponse data)
    {
        this.response = data;
    }
}
