// Stand-in for play-services-auth's GoogleSignIn (only getClient). The signed-in account lives in
// the real sign-in Storage of play-services-base, which the stand-in client's signOut clears.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }
}
