// Stand-in for Facebook's Graph API response (a sign-in service, not rebuilt here).
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphResponse {
    private final String body;
    private final String error;

    public GraphResponse(String body, String error) {
        this.body = body;
        this.error = error;
    }

    public String getError() {
        return error;
    }

    public JSONObject getJSONObject() throws JSONException {
        return new JSONObject(body);
    }
}
