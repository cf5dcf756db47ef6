// Stand-in for AWS Amplify's Auth category (Cognito cannot be reached here): a sign-in completes for a non-empty
// user name and password and sets the signed-in flag (kept for this process), fetchAuthSession reports it and
// signOut clears it. Results arrive on the main thread after the call returns.
package com.amplifyframework.auth;

import com.amplifyframework.auth.result.AuthSignInResult;
import com.amplifyframework.core.Action;
import com.amplifyframework.core.Consumer;
import com.amplifyframework.core.category.Category;

public final class AuthCategory extends Category {
    private boolean signedIn;

    public void signIn(String username, String password, Consumer<AuthSignInResult> onSuccess, Consumer<AuthException> onError) {
        check();
        boolean complete = username != null && !username.isEmpty() && password != null && !password.isEmpty();
        post(() -> {
            if (complete) signedIn = true;
            onSuccess.accept(new AuthSignInResult(complete));
        });
    }

    public void fetchAuthSession(Consumer<AuthSession> onSuccess, Consumer<AuthException> onError) {
        check();
        post(() -> onSuccess.accept(new AuthSession(signedIn)));
    }

    public void signOut(Action onSuccess, Consumer<AuthException> onError) {
        check();
        post(() -> {
            signedIn = false;
            onSuccess.call();
        });
    }
}
