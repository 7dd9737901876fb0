// Stand-in for the Facebook SDK: GraphResponse (the Graph API is Facebook's web service; not available here).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /** The answer's JSON, or null when the request failed. */
    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
