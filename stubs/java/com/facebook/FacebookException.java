// Stand-in for Facebook's sign-in SDK (a sign-in service, not rebuilt here): a login error.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
