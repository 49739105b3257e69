package com.ralrevik.api.model;

/**
 * Holds the name, email, password with its confirmation, and terms flag sent to create a user
 * account.
 */
public class CreateUserRequest {
    public String first;
    public String last;
    public String email;
    public String password;

    public String  passwordConfirmation;

    public boolean terms;
}
