/*
 * Wraps validation errors as a single string rather than a list.
 */
package com.ralrevik.api.responses;

public class AddressValidationErrorResponse
{
    public String errors;
}
