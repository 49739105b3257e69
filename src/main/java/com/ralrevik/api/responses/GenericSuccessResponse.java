package com.ralrevik.api.responses;

/**
 * Both flags default to false, so a missing flag never signals success.
 */
public class GenericSuccessResponse
{
    public boolean succcess = false;
    public boolean success = false;
    
    // Either spelling of the flag counts as success.
    public boolean successful()
    {
        return (this.success || this.succcess);
    }
}
