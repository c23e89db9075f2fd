// Stand-in for Facebook's sign-in SDK (a sign-in service, not rebuilt here): a login error.
package social;

public class LoginException extends RuntimeException {

    public LoginException(String message) {
        super(message);
    }
}
