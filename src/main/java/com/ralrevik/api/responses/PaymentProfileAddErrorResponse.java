/*
 * Carries separate lists of string messages for verification value, month and year inside an inner
 * errors object.
 */
package com.ralrevik.api.responses;

import java.util.List;

public class PaymentProfileAddErrorResponse
{
    public Errors errors;
    
    public class Errors
    {
        public List<String> verificationValue;
        public List<String> month;
        public List<String> year;
    }
}
