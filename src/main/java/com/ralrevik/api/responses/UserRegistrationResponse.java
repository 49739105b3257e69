/*
 * Holds registration errors as string arrays for email and password.
 */
package com.ralrevik.api.responses;

public class UserRegistrationResponse
{
    public ErrorSet errors;
    
    public class ErrorSet
    {
        public String[] email;
        public String[] password;
    }
}
