// Stand-in for Facebook's sign-in SDK (a sign-in service, not rebuilt here): login outcomes.
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
