/*
 * Holds an error message and an int status; toString gives, for example, GenericErrorResponse -
 * Message: x, Status: 401.
 */
package com.ralrevik.api.responses;

public class GenericErrorResponse 
{
    public String error;
    public int httpCode;
    
    @Override
    public String toString()
    {
        return String.format("GenericErrorResponse - Message: %s, Status: %d", this.error, this.httpCode);
    }
}
