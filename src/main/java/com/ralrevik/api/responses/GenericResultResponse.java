/*
 * Holds a status string, an optional result message and an optional error block. isOk tests status
 * and isError tests errors separately, so both can be true, or both false.
 */
package com.ralrevik.api.responses;

public class GenericResultResponse
{
    private static final String OK = "OK";
    
    public String status;
    public ResultMessage result;
    public Errors errors;
    
    public boolean isOk()
    {
        // The match is exact and case-sensitive, so a status of ok gives false; status must be
        // non-null when this is called.
        return this.status.equals(OK);
    }
    
    public boolean isError()
    {
        return this.errors != null;
    }
    
    public class ResultMessage
    {
        public String message;
    }
    
    public class Errors
    {
        public String status;
        public int code;
        public String type;
    }
}
