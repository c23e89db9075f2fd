// Stand-in for Facebook's Graph API client (a sign-in service, not rebuilt here): a GET of the path
// with the token, through OkHttp, to the base url that the system property "facebook.graph.url"
// points at this machine. The answer reaches the callback on the main looper.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GraphRequest {
    private final AccessToken token;
    private final String graphPath;
    private Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public GraphRequest(AccessToken token, String graphPath) {
        this.token = token;
        this.graphPath = graphPath;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    // Runs the request in the background.
    public void executeAsync() {
        String base = System.getProperty("facebook.graph.url", "http://127.0.0.1:8089/");
        HttpUrl url = HttpUrl.get(base).newBuilder(graphPath)
                .addQueryParameter("access_token", token.getToken()).build();
        Handler main = new Handler(Looper.getMainLooper());
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callback.onCompleted(new GraphResponse(null, e.toString())));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                GraphResponse result = response.isSuccessful()
                        ? new GraphResponse(body, null)
                        : new GraphResponse(null, "HTTP " + response.code() + " " + body);
                main.post(() -> callback.onCompleted(result));
            }
        });
    }
}
