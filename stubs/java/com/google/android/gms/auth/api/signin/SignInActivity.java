// Stand-in for Google's sign-in screen (play-services-auth), which is not a dependency: a sign-in
// service is not rebuilt. Opened by GoogleSignInClient.getSignInIntent(); shows nothing, signs in the
// device's first account of type "com.google" and returns its e-mail, or cancels when there is none.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInActivity extends Activity {

    static final String EXTRA_EMAIL = "email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        if (accounts.length > 0)
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_EMAIL, accounts[0].name));
        else
            setResult(RESULT_CANCELED);
        finish();
    }
}
