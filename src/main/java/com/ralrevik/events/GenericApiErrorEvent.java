package com.ralrevik.events;

import retrofit.RetrofitError;

public class GenericApiErrorEvent
{
    public RetrofitError error;
    
    public GenericApiErrorEvent(final RetrofitError error)
    {
        this.error = error;
    }
    
    /**
     * Leaves error null, so subscribers must check before reading it.
     */
    public GenericApiErrorEvent()
    {
        this(null);
    }
}
