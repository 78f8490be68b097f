// Stand-in for the Facebook SDK's access token: holds what the sign-in screen answered.
package com.facebook;

public class AccessToken {
    final String userId;
    final String email;

    public AccessToken(String userId, String email) {
        this.userId = userId;
        this.email = email;
    }
}
