/*
 * Holds estimate errors as a list of strings under errors.base.
 */
package com.ralrevik.api.responses;

import java.util.List;

public class ShoppingCartEstimateErrorResponse
{
    public Errors errors;
    
    public class Errors
    {
        public List<String> base;
    }
}
