// Stand-in for GoogleSignInAccount of Google Sign-In (play-services-auth), which is not a
// dependency: a sign-in service is not rebuilt. Written from its caller Main/SocialLoginActivity.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
