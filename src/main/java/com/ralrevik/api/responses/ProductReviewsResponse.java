/*
 * Wraps a list of ProductReview under a single data field.
 */
package com.ralrevik.api.responses;

import com.ralrevik.api.model.ProductReview;

import java.util.List;

public class ProductReviewsResponse
{
    public List<ProductReview> data;
}
