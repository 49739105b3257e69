package com.ralrevik.events;

import retrofit.RetrofitError;

public class GenericApiErrorEvent
{
    public RetrofitError error;
    /**
     * The source string a ProductsClient request was made with; null for other requests.
     */
    public String source;
    
    public GenericApiErrorEvent(final RetrofitError error)
    {
        this.error = error;
    }
    
    public GenericApiErrorEvent(final String source, final RetrofitError error)
    {
        this(error);
        this.source = source;
    }
    
    /**
     * Leaves error null, so subscribers must check before reading it.
     */
    public GenericApiErrorEvent()
    {
        this(null);
    }
}
