// Stand-in for AWS Amplify's AuthException: an Auth category failure.
package com.amplifyframework.auth;

import com.amplifyframework.AmplifyException;

public class AuthException extends AmplifyException {
    public AuthException(String message, String recoverySuggestion) { super(message, recoverySuggestion); }
}
