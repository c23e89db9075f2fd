// Stand-in for Facebook's sign-in SDK (a sign-in service, not rebuilt here): login outcomes.
package social;

public interface LoginCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onLoginError(LoginException error);
}
