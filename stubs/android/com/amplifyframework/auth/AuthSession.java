// Stand-in for AWS Amplify's AuthSession: whether a user is signed in.
package com.amplifyframework.auth;

public class AuthSession {
    private final boolean signedIn;

    public AuthSession(boolean signedIn) { this.signedIn = signedIn; }

    public boolean isSignedIn() { return signedIn; }

    @Override public String toString() { return "AuthSession{isSignedIn=" + signedIn + "}"; }
}
