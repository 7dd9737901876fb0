// Stand-in for the Facebook SDK: GraphRequest (the Graph API is Facebook's web service; not available here). A "me"
// request answers, on the main looper, with the account the test set through LoginManager.setSignedInAccountForTest:
// the requested fields among id, name, first_name, last_name and email (id and name when no "fields" parameter is
// given); with no account set it fails (the response's JSON is null).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final JSONObject me = answer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(me, new GraphResponse(me));
            }
        });
    }

    private JSONObject answer() {
        String[] account = LoginManager.signedInAccount();
        if (account == null) {
            return null;
        }
        String fields = parameters.getString("fields", "id,name");
        JSONObject me = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                String value = valueOf(field.trim(), account);
                if (value != null) {
                    me.put(field.trim(), value);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return me;
    }

    private static String valueOf(String field, String[] account) {
        switch (field) {
            case "id":
                return account[0];
            case "first_name":
                return account[1];
            case "last_name":
                return account[2];
            case "email":
                return account[3];
            case "name":
                return account[1] + " " + account[2];
            default:
                return null;
        }
    }
}
