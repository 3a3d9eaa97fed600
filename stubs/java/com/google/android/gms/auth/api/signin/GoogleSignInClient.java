// Stand-in for GoogleSignInClient of Google Sign-In (play-services-auth), which is not a
// dependency: a sign-in service is not rebuilt. Written from its caller Main/SocialLoginActivity:
// the sign-in intent opens the stand-in SignInActivity. The stand-in keeps no session, so signing
// out and revoking access are done at once. Tasks are the real play-services-tasks ones.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    private final Activity activity;

    GoogleSignInClient(Activity activity) {
        this.activity = activity;
    }

    public Intent getSignInIntent() {
        return new Intent(activity, SignInActivity.class);
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }

    public Task<Void> revokeAccess() {
        return signOut();
    }
}
