// Stand-in for GoogleSignInOptions of Google Sign-In (play-services-auth), which is not a
// dependency: a sign-in service is not rebuilt. Written from its caller Main/SocialLoginActivity;
// the stand-in sign-in always hands back the account's e-mail.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    public static final class Builder {

        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
