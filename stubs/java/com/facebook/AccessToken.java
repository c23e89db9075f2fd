// Stand-in for Facebook's sign-in SDK (a sign-in service, not rebuilt here): an access token.
package com.facebook;

public class AccessToken {
    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    // The token string.
    public String p() {
        return token;
    }

    // The user id.
    public String q() {
        return userId;
    }
}
