package com.pelvedor.swiftryde.network;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelvedor.swiftryde.AppController;
import com.pelvedor.swiftryde.R;
import com.pelvedor.swiftryde.base.BaseActivity;
import com.pelvedor.swiftryde.models.ArrivingNowResponse;
import com.pelvedor.swiftryde.models.CMSPagesModel;
import com.pelvedor.swiftryde.models.CancelReasonModel;
import com.pelvedor.swiftryde.models.CardResponse;
import com.pelvedor.swiftryde.models.DirectionModel;
import com.pelvedor.swiftryde.models.ErrorModel;
import com.pelvedor.swiftryde.models.FamilyMemberResponse;
import com.pelvedor.swiftryde.models.GenderLanguageResponse;
import com.pelvedor.swiftryde.models.GetCarFaresResponse;
import com.pelvedor.swiftryde.models.GetCityModel;
import com.pelvedor.swiftryde.models.PlaceAutocompleteCustom;
import com.pelvedor.swiftryde.models.ProfileResponse;
import com.pelvedor.swiftryde.models.SendTokenModel;
import com.pelvedor.swiftryde.models.SignInResponse;
import com.pelvedor.swiftryde.models.TripFareDetailResponse;
import com.pelvedor.swiftryde.models.YourTripResponse;
import com.pelvedor.swiftryde.utils.SessionController;
import com.pelvedor.swiftryde.utils.URLs;
import com.pelvedor.swiftryde.utils.Utils;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkController {
    /**
     * Single shared instance, created on the first getInstance call and never reset here; the
     * object keeps only header settings and no per-request state, so one instance serves every
     * caller.
     */
    private static NetworkController controller;
    /**
     * Value sent under the header named by authString on each backend request and on the multipart
     * upload, but not on the Directions call. It is public and mutable, and each getHeaders reads
     * the field when Volley asks for headers rather than when the endpoint method ran, so a change
     * affects requests already queued but not yet sent.
     */
    public String auth = "YWRtaW46MTIzNDU2";
    /**
     * Header text used only by getLanguages and uploadPhoto, where it is added as both the header
     * name and the header value.
     */
    private String keyString = "Miryde-Api-Key";
    /**
     * Header name under which the auth value is sent on backend requests.
     */
    private String authString = "Mirydeauth";

    /**
     * Returns the shared instance, creating it on the first call; later calls return the same
     * object, so the auth field set through one caller is seen by all.
     */
    public static NetworkController getInstance() {
        if (controller == null) {
            controller = new NetworkController();
        }
        return controller;
    }


    /**
     * Asks the Google Directions web service for one driving route between two points and posts a
     * DirectionModel holding the first leg's distance text, duration text, start and end
     * coordinates. The key comes from the directionKey string resource of the passed context.
     * Unlike the backend calls, nothing here touches Utils.SERVICE_SUCCESS or the logout dialog,
     * and the timeout is 20 seconds rather than 60.
     */
    public void directionApi(Context context, LatLng srcLat, LatLng desLat) {
        String key = context.getResources().getString(R.string.directionKey);
        // Coordinates are joined with Java's default double-to-text conversion; for srcLat (12.97,
        // 77.59) and desLat (13.0, 77.6) the query reads origin=12.97,77.59&destination=13.0,77.6.
        // alternatives=false asks for a single route, which is why only routes[0] is read below.
        String url = "https://maps.googleapis.com/maps/api/directions/json?origin=" + srcLat.latitude + "," + srcLat.longitude + "&destination=" + desLat.latitude + "," + desLat.longitude + "&alternatives=false&mode=driving&key=" + key;
        // A GET with no custom headers; the key travels in the query string, not in a header.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String json) {
                try {
                    DirectionModel directionModel = new DirectionModel();

                    JSONObject directions = new JSONObject(json);
                    // Reads the legs of the first route. When the service finds no route it
                    // returns an empty routes array, getJSONObject(0) throws, and the catch block
                    // posts an ErrorModel instead of a DirectionModel.
                    JSONArray legs = directions.getJSONArray("routes").getJSONObject(0).getJSONArray("legs");

                    /*setting distance and duration of the trip*/
                    directionModel.setDistance(legs.getJSONObject(0).getJSONObject("distance").getString("text"));
                    directionModel.setDuration(legs.getJSONObject(0).getJSONObject("duration").getString("text"));
                    // start_location and end_location are taken from the response rather than
                    // copied from srcLat and desLat, so the model holds the points the service
                    // actually routed between.
                    double lat = legs.getJSONObject(0).getJSONObject("start_location").getDouble("lat");
                    double lng = legs.getJSONObject(0).getJSONObject("start_location").getDouble("lng");
                    LatLng startLoc = new LatLng(lat, lng);
                    directionModel.setStartLatLng(startLoc);

                    double endLat = legs.getJSONObject(0).getJSONObject("end_location").getDouble("lat");
                    double endLng = legs.getJSONObject(0).getJSONObject("end_location").getDouble("lng");
                    LatLng endLoc = new LatLng(endLat, endLng);
                    directionModel.setEndLatLng(endLoc);

                    // Delivered to every subscriber of DirectionModel; the post happens inside
                    // Volley's response callback.
                    EventBus.getDefault().post(directionModel);

                } catch (Exception e) {
                    // The exception message goes to the log and into the ErrorModel, with code 0.
                    Log.e("directionApi Ex", e.getMessage());
                    EventBus.getDefault().post(new ErrorModel(0, e.getMessage()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // String.valueOf keeps the log call working when the VolleyError has no message,
                // as with a timeout; the ErrorModel below then carries null text.
                Log.e("directionApi Ex", String.valueOf(error.getMessage()));
                // Asks AppController to cancel whatever is still queued under the directionApi
                // tag.
                AppController.getInstance().cancelPendingRequests("directionApi");
                EventBus.getDefault().post(new ErrorModel(0, error.getMessage()));
            }
        }) {
            @Override
            public Priority getPriority() {
                // IMMEDIATE is Volley's highest priority, so this request is taken from the queue
                // before any waiting request of lower priority; every Volley request in this class
                // uses the same setting.
                return Priority.IMMEDIATE;
            }
        };
        // 20 second initial timeout with Volley's default retry count and backoff.
        setTimeOut(stringRequest, 20000);
        AppController.getInstance().addToRequestQueue(stringRequest, "directionApi");
    }

    /**
     * Replaces the request's retry policy with one whose first attempt may take timeoutMs, keeping
     * Volley's default retry count and backoff multiplier. With the library defaults of one retry
     * and multiplier 1, a 60000 ms call waits up to 60000 ms, then retries once allowing 60000 +
     * 60000 × 1 = 120000 ms.
     */
    private void setTimeOut(StringRequest postRequest, int timeoutMs) {
        postRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutMs,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Signs a rider in, either with mobile and password or with a social network id and type, and
     * posts a SignInResponse; the user_type in the reply is stored in SessionController before the
     * post, so subscribers already see the new type. Only the fixed auth header is sent, since no
     * session secret or bearer token exists yet. Arguments must be non-null: each is tested with
     * isEmpty inside getParams, and an empty string leaves its field out of the form.
     */
    public void riderLogin(final String mobile, final String password, final String social_network_id, final String social_network_type, final String phonecode) {
        String url = URLs.baseURL + "riderLogin";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String json) {
                // Set as soon as any HTTP reply arrives, before the body is checked, so the flag
                // reflects that the transport worked rather than what the server's status field
                // says.
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    Utils.SERVICE_SUCCESS = true;
                    // Status 0 marks a refused login; its message is posted as an ErrorModel with
                    // code 0 and no SignInResponse follows. Any other status value, not only 1, is
                    // handled as success.
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(0, jsonObject.getString("message")));
                    } else {
                        // Gson maps the whole body onto SignInResponse; body fields the class does
                        // not declare are skipped.
                        SignInResponse signInResponse = new Gson().fromJson(json, SignInResponse.class);
                        // The body is parsed again to reach the user object directly. If user is
                        // absent, getJSONObject throws, the catch posts an ErrorModel, and the
                        // SignInResponse already built is never posted.
                        JSONObject user = new JSONObject(json).getJSONObject("user");
                        // user_type is optional; without it the stored user type keeps whatever
                        // value it had.
                        if (user.has("user_type"))
                            SessionController.getInstance().setUserType(user.getInt("user_type"));
                        EventBus.getDefault().post(signInResponse);
                    }
                } catch (Exception e) {
                    // Covers malformed JSON, a missing status or message field and Gson mapping
                    // failures; the exception's toString, class name plus message, becomes the
                    // error text.
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Volley raises AuthFailureError for HTTP 401 and 403, and its toString begins
                // with that class name, so this substring test separates auth failures from
                // timeouts, lost connections and other server errors.
                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                // Tag-based cancel on the shared AppController queue, keyed by this endpoint's
                // name.
                AppController.getInstance().cancelPendingRequests("riderLogin");
                // Cleared on every kind of transport failure, and BaseActivity.logoutDialog is
                // called next whether or not the failure was an auth error.
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams while building the POST body on its network thread, after
                // riderLogin has returned, so the language is read from SessionController at that
                // moment, not when the method was called.
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                if (!mobile.isEmpty()) params.put("mobile", mobile);
                if (!password.isEmpty()) params.put("password", password);
                if (!social_network_id.isEmpty()) params.put("social_network_id", social_network_id);
                if (!social_network_type.isEmpty())
                    params.put("social_network_type", social_network_type);
                // phonecode is sent as its own field, not joined onto the mobile value.
                if (!phonecode.isEmpty()) params.put("phonecode", phonecode);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Only the auth header: login sends neither a secret nor an Authorization header.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "riderLogin");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Activates a rider account with the mobile verification code, or with a social network id and
     * type, and posts a SignInResponse on success. secret and token are not form fields; they
     * appear only in the secret and Authorization headers. Unlike riderLogin, the reply's
     * user_type is not stored.
     */
    public void activateRider(final String mobile, final String mobile_verification_code, final String social_network_id, final String social_network_type, final String secret, final String token) {
        String url = URLs.baseURL + "activateRider";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String json) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(0, jsonObject.getString("message")));
                    } else {
                        SignInResponse signInResponse = new Gson().fromJson(json, SignInResponse.class);
                        EventBus.getDefault().post(signInResponse);
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("activateRider");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                // Same omit-when-empty rule as riderLogin, so every argument must be non-null.
                if (!mobile.isEmpty()) params.put("mobile", mobile);
                if (!mobile_verification_code.isEmpty())
                    params.put("mobile_verification_code", mobile_verification_code);
                if (!social_network_id.isEmpty()) params.put("social_network_id", social_network_id);
                if (!social_network_type.isEmpty())
                    params.put("social_network_type", social_network_type);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                // The bearer token is joined to the fixed prefix exactly as passed, with no
                // trimming.
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "activateRider");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Requests a token for a phone number and, on success, posts a SendTokenModel built from the
     * reply's message and code fields, with 0 as its first argument. The form carries only phone,
     * without the language field that most other calls add.
     */
    public void sendToken(final String phone, final String secret, final String token) {
        String url = URLs.baseURL + "sendToken";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String json) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(0, jsonObject.getString("message")));
                    } else {
                        // A success body must hold both message and code; if code is missing,
                        // getString throws and an ErrorModel with the exception text is posted
                        // instead.
                        EventBus.getDefault().post(new SendTokenModel(0, jsonObject.getString("message"), jsonObject.getString("code")));
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("sendToken");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The phone value is sent exactly as passed, without the empty check of riderLogin
                // or the plus prefix of updateRiderProfile.
                params.put("phone", phone);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "sendToken");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Checks a phone number and PIN, optionally tied to a social network account, and posts a
     * SignInResponse when the server accepts them. All four form fields are sent even when empty,
     * unlike activateRider, which leaves empty ones out. No language field is added.
     */
    public void verifyRiderPhone(final String phone, final String pin, final String social_network_id, final String social_network_type, final String secret, final String token) {
        String url = URLs.baseURL + "verifyRiderPhone";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(0, jsonObject.getString("message")));
                    } else {
                        SignInResponse signInResponse = new Gson().fromJson(response, SignInResponse.class);
                        EventBus.getDefault().post(signInResponse);
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("verifyRiderPhone");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone", phone);
                params.put("pin", pin);
                params.put("social_network_id", social_network_id);
                params.put("social_network_type", social_network_type);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "verifyRiderPhone");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Checks a PIN for a phone number and posts the parsed JSONObject itself on success, so the
     * subscriber reads the fields it needs directly. A JSONObject subscriber also receives the
     * replies of every other endpoint that posts a raw JSONObject, such as driverProfile,
     * getCountries and logout.
     */
    public void verifyUserPin(final String phone, final String pin, final String secret, final String token) {
        String url = URLs.baseURL + "verifyUserPin";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(0, jsonObject.getString("message")));
                    } else {
                        EventBus.getDefault().post(jsonObject);
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("verifyUserPin");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Only phone and PIN go in the form; there is no language field here.
                params.put("phone", phone);
                params.put("pin", pin);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "verifyUserPin");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Fetches the rider's profile and posts a ProfileResponse. secret is sent twice, once as a
     * form field and once as the secret header.
     */
    public void profile(final String rider_id, final String secret, final String token) {
        String url = URLs.baseURL + "profile";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        // A refusal here carries code 1, while parse and transport failures below
                        // carry code 0, so the code tells a server refusal apart from a failed
                        // call.
                        EventBus.getDefault().post(new ErrorModel(1, jsonObject.getString("message")));
                    } else {
                        ProfileResponse profileResponse = new Gson().fromJson(response, ProfileResponse.class);
                        EventBus.getDefault().post(profileResponse);
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("profile");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("rider_id", rider_id);
                params.put("secret", secret);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "profile");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Sends only the profile fields the caller filled in and posts a SignInResponse, storing the
     * reply's user_type the same way riderLogin does. Every argument except token is trimmed, so
     * all of them must be non-null; a blank value leaves that field out of the form. The avatar is
     * sent as a text field named image.
     */
    public void updateRiderProfile(final String secret_key, final String rider_id, final String firstname, final String lastname, final String country_id, final String state_id, final String city_id, final String mobile, final String email, final String avatar, final String languages, final String gender, final String credit_card, final String password, final String token, final String parent_referral_code) {
        String url = URLs.baseURL + "updateRiderProfile";
        // The listener and error listener are built as local variables and handed to the
        // StringRequest constructor; their behaviour matches the inline form used by the other
        // methods.
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(0, jsonObject.getString("message")));
                    } else {
                        SignInResponse signInResponse = new Gson().fromJson(response, SignInResponse.class);
                        // The body is parsed a second time to reach the user object; a reply
                        // without user throws here and ends up as an ErrorModel instead of a
                        // SignInResponse.
                        JSONObject user = new JSONObject(response).getJSONObject("user");
                        if (user.has("user_type")) {
                            SessionController.getInstance().setUserType(user.getInt("user_type"));
                        }
                        EventBus.getDefault().post(signInResponse);
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    // On an auth failure logoutCount is set to 5 before logoutDialog runs;
                    // getCountries, getCities and getStates do the same, and the other endpoints
                    // leave the counter alone.
                    BaseActivity.logoutCount = 5;
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("updateRiderProfile");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        };
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                // trim() both tests and cleans each value: "  Ann " is sent as "Ann", while "   "
                // is left out entirely.
                if (!secret_key.trim().isEmpty()) {
                    params.put("secret", secret_key.trim());
                }
                if (!rider_id.trim().isEmpty()) {
                    params.put("rider_id", rider_id.trim());
                }
                if (!firstname.trim().isEmpty()) {
                    params.put("firstname", firstname.trim());
                }
                if (!lastname.trim().isEmpty()) {
                    params.put("lastname", lastname.trim());
                }
                if (!country_id.trim().isEmpty()) {
                    params.put("country_id", country_id.trim());
                }
                if (!state_id.trim().isEmpty()) {
                    params.put("state_id", state_id.trim());
                }
                if (!city_id.trim().isEmpty()) {
                    params.put("city_id", city_id.trim());
                }
                if (!mobile.trim().isEmpty()) {
                    // Mobile numbers always leave with a leading plus: " 9876543210" becomes
                    // "+9876543210", and "+447700900123" is sent unchanged.
                    if (!mobile.trim().startsWith("+")) {
                        params.put("mobile", "+" + mobile.trim());
                    } else {
                        params.put("mobile", mobile.trim());
                    }
                }
                if (!email.trim().isEmpty()) {
                    params.put("email", email.trim());
                }
                // The avatar argument goes under the form name image as a plain string;
                // uploadPhoto is the method in this class that sends an actual file.
                if (!avatar.trim().isEmpty()) {
                    params.put("image", avatar.trim());
                }
                if (!languages.trim().isEmpty()) {
                    params.put("languages", languages.trim());
                }
                if (!gender.trim().isEmpty()) {
                    params.put("gender", gender.trim());
                }
                if (!credit_card.trim().isEmpty()) {
                    params.put("credit_card", credit_card.trim());
                }
                if (!password.trim().isEmpty()) {
                    params.put("password", password.trim());
                }
                if (!parent_referral_code.trim().isEmpty()) {
                    params.put("parent_referral_code", parent_referral_code.trim());
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                // The header carries secret_key untrimmed, while the form field above carries the
                // trimmed value.
                headers.put("secret", secret_key);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "updateRiderProfile");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Asks the server to resend the email verification message. Only failures are reported: a
     * refusal, a parse error or a transport failure posts an ErrorModel, and a successful reply
     * posts nothing.
     */
    public void resendEmailVerification(final String rider_id, final String secret, final String token) {
        String url = URLs.baseURL + "resendEmailVerification";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // No else branch, so any status other than 0 ends here without a post.
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(0, jsonObject.getString("message")));
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("resendEmailVerification");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                params.put("rider_id", rider_id);
                params.put("secret", secret);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "resendEmailVerification");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Sends the avatar value as the image text field together with rider_id and secret, with no
     * file part, and reports only failures; a success posts nothing.
     */
    public void updatePhoto(final String rider_id, final String secret, final String avatar, final String token) {
        String url = URLs.baseURL + "updatePhoto";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(0, jsonObject.getString("message")));
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("updatePhoto");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                params.put("rider_id", rider_id);
                params.put("secret", secret);
                // The image value is a string in the form body, not multipart data.
                params.put("image", avatar);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "updatePhoto");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Tells the server the rider is logging out from the given device, sending the rider id under
     * the form name user_id. A refusal posts an ErrorModel with code 1 and success posts the raw
     * JSONObject.
     */
    public void logout(final String rider_id, final String device_id, final String secret, final String token) {
        String url = URLs.baseURL + "logout";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(1, jsonObject.getString("message")));
                    } else {
                        EventBus.getDefault().post(jsonObject);
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("logout");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                // The backend names this field user_id even though the argument is the rider id.
                params.put("user_id", rider_id);
                params.put("device_id", device_id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                // The secret header is read from the rider model in SessionController when Volley
                // builds the headers, not from the secret argument; if getRiderModel() returns
                // null at that moment, getSecret_key() throws.
                headers.put("secret", SessionController.getInstance().getRiderModel().getSecret_key());
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "logout");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Registers a push notification token for one device against the user, sending the rider id as
     * user_id. Like updatePhoto, it reports only failures; a successful reply produces no event.
     */
    public void updateNotificationToken(final String rider_id, final String secret, final String firebase_token, final String device_id, final String token) {
        String url = URLs.baseURL + "updateNotificationToken";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    // The whole reply body is written to the error log on every response, before
                    // parsing.
                    Log.e("updateNotificationToken", response);
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(0, jsonObject.getString("message")));
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("updateNotificationToken");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                params.put("user_id", rider_id);
                params.put("secret", secret);
                params.put("firebase_token", firebase_token);
                params.put("device_id", device_id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "updateNotificationToken");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Fetches a driver's profile by driver_id and posts the raw JSONObject. The rider's secret is
     * sent both as a form field and as the secret header.
     */
    public void driverProfile(final String secret, final String driver_id, final String token) {
        String url = URLs.baseURL + "driverProfile";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(0, jsonObject.getString("message")));
                    } else {
                        EventBus.getDefault().post(jsonObject);
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("driverProfile");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                params.put("secret", secret);
                params.put("driver_id", driver_id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "driverProfile");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Cancels a pending ride request identified by request_id. A successful reply is silent; only
     * refusals, parse errors and transport failures post an ErrorModel.
     */
    public void cancelRequest(final String rider_id, final String secret, final String request_id, final String token) {
        String url = URLs.baseURL + "cancelRequest";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(0, jsonObject.getString("message")));
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("cancelRequest");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                params.put("secret", secret);
                params.put("rider_id", rider_id);
                params.put("request_id", request_id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "cancelRequest");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Loads the rider's family members and posts a FamilyMemberResponse mapped by Gson from the
     * whole body.
     */
    public void getFamilyMembers(final String rider_id, final String secret, final String token) {
        String url = URLs.baseURL + "getFamilyMembers";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(0, jsonObject.getString("message")));
                    } else {
                        FamilyMemberResponse familyMemberResponse = new Gson().fromJson(response, FamilyMemberResponse.class);
                        EventBus.getDefault().post(familyMemberResponse);
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("getFamilyMembers");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                params.put("secret", secret);
                params.put("rider_id", rider_id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "getFamilyMembers");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Removes a family member identified by phone number. On success the server message is wrapped
     * in a new array, so a reply {"status":1,"message":"Removed"} is posted as
     * [{"message":"Removed"}]. JSONArray subscribers also receive the arrays posted by
     * getAvailedPromotions, getFamilyTrips, nearByCar, cancelBooking and rateDriver, each with a
     * different kind of content.
     */
    public void removeFamilyMember(final String rider_id, final String secret, final String member_phone_no, final String token) {
        String url = URLs.baseURL + "removeFamilyMember";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(0, jsonObject.getString("message")));
                    } else {
                        JSONArray array = new JSONArray();
                        JSONObject message = new JSONObject();
                        message.put("message", jsonObject.getString("message"));
                        // put(0, ...) on an empty array sets its first slot, giving a one-element
                        // array.
                        array.put(0, message);
                        EventBus.getDefault().post(array);
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("removeFamilyMember");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                params.put("secret", secret);
                params.put("rider_id", rider_id);
                params.put("member_phone_no", member_phone_no);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "removeFamilyMember");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Resends an invitation to a family member's phone number. A successful reply posts nothing;
     * only failures are reported.
     */
    public void resendFamilyInvitation(final String rider_id, final String secret, final String member_phone_no, final String token) {
        String url = URLs.baseURL + "resendFamilyInvitation";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(0, jsonObject.getString("message")));
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("resendFamilyInvitation");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                params.put("secret", secret);
                params.put("rider_id", rider_id);
                params.put("member_phone_no", member_phone_no);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "resendFamilyInvitation");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Sends full card details as form fields and reports every outcome as an ErrorModel: code 0
     * with the message for a refusal, parse error or transport failure, and code 1 with the server
     * message when the card was accepted. Subscribers therefore receive an ErrorModel for a stored
     * card too and must branch on the code.
     */
    public void addCreditCard(final String user_id, final String secret, final String card_no, final String holder_name, final String card_cvv, final String expiry_month, final String expiry_year, final String country, final String zip_code, final String token) {
        String url = URLs.baseURL + "addCreditCard";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(0, jsonObject.getString("message")));
                    } else {
                        // Success uses the same event class as failure; only code 1 sets it apart
                        // from the code-0 posts of this method.
                        EventBus.getDefault().post(new ErrorModel(1, jsonObject.getString("message")));
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("addCreditCard");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                params.put("secret", secret);
                params.put("user_id", user_id);
                // Number, holder, CVV, expiry, country and zip code go out as plain form values
                // with no local checks; empty strings are sent as they are.
                params.put("card_no", card_no);
                params.put("holder_name", holder_name);
                params.put("card_cvv", card_cvv);
                params.put("expiry_month", expiry_month);
                params.put("expiry_year", expiry_year);
                params.put("country", country);
                params.put("zip_code", zip_code);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "addCreditCard");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Loads the country list and posts the raw JSONObject. The form carries only the language;
     * secret and token travel only in headers.
     */
    public void getCountries(final String secret, final String token) {
        String url = URLs.baseURL + "getCountries";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(0, jsonObject.getString("message")));
                    } else {
                        EventBus.getDefault().post(jsonObject);
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    // As in updateRiderProfile, an auth failure sets logoutCount to 5 before the
                    // dialog is opened.
                    BaseActivity.logoutCount = 5;
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("getCountries");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "getCountries");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Loads the cities of one state and posts the raw JSONObject; an auth failure sets logoutCount
     * to 5 as in getCountries.
     */
    public void getCities(final String state_id, final String secret, final String token) {
        String url = URLs.baseURL + "getCities";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(0, jsonObject.getString("message")));
                    } else {
                        EventBus.getDefault().post(jsonObject);
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    BaseActivity.logoutCount = 5;
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("getCities");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                params.put("state_id", state_id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "getCities");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Loads the states of one country, with the same event and failure handling as getCities but
     * keyed by country_id.
     */
    public void getStates(final String country_id, final String secret, final String token) {
        String url = URLs.baseURL + "getStates";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(0, jsonObject.getString("message")));
                    } else {
                        EventBus.getDefault().post(jsonObject);
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    BaseActivity.logoutCount = 5;
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("getStates");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                params.put("country_id", country_id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "getStates");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Loads the language list and posts a HashMap whose only key, data, holds the languages array
     * from the reply. Its failures are posted as ErrorModel but, unlike most endpoints, do not
     * clear Utils.SERVICE_SUCCESS or open the logout dialog. It shares the endpoint and the queue
     * tag getLanguages with getGendersLanguages.
     */
    public void getLanguages(final String secret, final String token) {
        String url = URLs.baseURL + "getLanguages";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(0, jsonObject.getString("message")));
                    } else {
                        HashMap<String, Object> map = new HashMap<>();
                        // getJSONArray throws when languages is missing or is not an array, which
                        // turns the reply into an ErrorModel.
                        map.put("data", jsonObject.getJSONArray("languages"));
                        EventBus.getDefault().post(map);
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                // Nothing follows the cancel: the shared flag and the logout dialog are left
                // untouched on failure.
                AppController.getInstance().cancelPendingRequests("getLanguages");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // This header and the one in uploadPhoto are the only places where keyString is
                // sent.
                headers.put(keyString, keyString);
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "getLanguages");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Loads the user's stored cards and posts a CardResponse. user_id and secret are each left out
     * of the form when empty, but the secret header is set in every case.
     */
    public void getCreditCard(final String user_id, final String secret, final String token) {
        String url = URLs.baseURL + "getCreditCard";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(0, jsonObject.getString("message")));
                    } else {
                        CardResponse cardResponse = new Gson().fromJson(response, CardResponse.class);
                        EventBus.getDefault().post(cardResponse);
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("getCreditCard");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                if (!user_id.isEmpty()) params.put("user_id", user_id);
                if (!secret.isEmpty()) params.put("secret", secret);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "getCreditCard");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Sets the default payment type of the user, sending the rider id under the form name user_id,
     * and posts the raw JSONObject on success. card_id is added only when it is non-empty.
     */
    public void setDefaultPaymentMethod(final String rider_id, final String secret, final String payment_type, final String card_id, final String token) {
        String url = URLs.baseURL + "setDefaultPaymentMethod";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(0, jsonObject.getString("message")));
                    } else {
                        EventBus.getDefault().post(jsonObject);
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("setDefaultPaymentMethod");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                params.put("user_id", rider_id);
                params.put("secret", secret);
                params.put("payment_type", payment_type);
                if (!card_id.isEmpty()) params.put("card_id", card_id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "setDefaultPaymentMethod");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Deletes one of the rider's cards and posts the raw JSONObject. The form holds only rider_id
     * and card_id, with no language field.
     */
    public void deleteRiderCreditCard(final String rider_id, final String card_id, final String secret, final String token) {
        String url = URLs.baseURL + "deleteRiderCreditCard";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(0, jsonObject.getString("message")));
                    } else {
                        EventBus.getDefault().post(jsonObject);
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("deleteRiderCreditCard");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("rider_id", rider_id);
                params.put("card_id", card_id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "deleteRiderCreditCard");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Loads the user's payment methods, records the default card in SessionController and then
     * posts the CardResponse.
     */
    public void getPaymentMethods(final String user_id, final String secret, final String token) {
        String url = URLs.baseURL + "getPaymentMethods";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(0, jsonObject.getString("message")));
                    } else {
                        CardResponse cardResponse = new Gson().fromJson(response, CardResponse.class);
                        // Scans the cards in order and stores the first whose is_default() is 1,
                        // then stops; for flags [0, 1, 1] the card at index 1 is stored. When no
                        // card is flagged, the session's payment method is left as it was. A null
                        // card list makes size() throw and the reply becomes an ErrorModel.
                        for (int i = 0; i < cardResponse.getCards().size(); i++) {
                            if (cardResponse.getCards().get(i).is_default() == 1) {
                                SessionController.getInstance().setPaymentMethodsModel(cardResponse.getCards().get(i));
                                break;
                            }
                        }
                        // Posted after the session update, so a subscriber that reads
                        // SessionController already sees the new default card.
                        EventBus.getDefault().post(cardResponse);
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("getPaymentMethods");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                params.put("user_id", user_id);
                params.put("secret", secret);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "getPaymentMethods");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Applies a promotion to the rider. Every outcome, whether success, refusal, parse failure or
     * transport failure, is posted as an ErrorModel with code 2, so a success differs from a
     * refusal only in its message text.
     */
    public void availPromotion(final String rider_id, final String secret, final String promotion_id, final String token) {
        String url = URLs.baseURL + "availPromotion";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(2, jsonObject.getString("message")));
                    } else {
                        EventBus.getDefault().post(new ErrorModel(2, jsonObject.getString("message")));
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(2, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(2, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(2, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("availPromotion");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                params.put("rider_id", rider_id);
                params.put("secret", secret);
                params.put("promotion_id", promotion_id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "availPromotion");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Lists the promotions the rider has used and posts the promotions array taken straight from
     * the reply.
     */
    public void getAvailedPromotions(final String rider_id, final String secret, final String token) {
        String url = URLs.baseURL + "getAvailedPromotions";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(0, jsonObject.getString("message")));
                    } else {
                        // getJSONArray throws if promotions is missing or not an array, and an
                        // ErrorModel is posted instead.
                        EventBus.getDefault().post(jsonObject.getJSONArray("promotions"));
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("getAvailedPromotions");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                params.put("rider_id", rider_id);
                params.put("secret", secret);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "getAvailedPromotions");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Changes the password and, on success, posts the server message as a plain String. String
     * subscribers also receive the messages posted by deleteUser and forgotPassword and the reply
     * text that uploadPhoto posts when fromDoc is true.
     */
    public void updatePassword(final String user_id, final String secret, final String password, final String token) {
        String url = URLs.baseURL + "updatePassword";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(0, jsonObject.getString("message")));
                    } else {
                        EventBus.getDefault().post(jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("updatePassword");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                if (!user_id.isEmpty()) params.put("user_id", user_id);
                if (!secret.isEmpty()) params.put("secret", secret);
                // password is always sent, even when empty, while user_id and secret above are
                // dropped when empty.
                params.put("password", password);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "updatePassword");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Loads one page of past trips and posts a YourTripResponse. limit and offset pass through
     * unchanged as strings, and secret goes only into the header, not the form.
     */
    public void getPastTrips(final String rider_id, final String limit, final String offset, final String secret, final String token) {
        String url = URLs.baseURL + "getPastTrips";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(0, jsonObject.getString("message")));
                    } else {
                        YourTripResponse yourTripResponse = new Gson().fromJson(response, YourTripResponse.class);
                        EventBus.getDefault().post(yourTripResponse);
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("getPastTrips");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                params.put("rider_id", rider_id);
                params.put("limit", limit);
                params.put("offset", offset);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "getPastTrips");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Loads one page of upcoming trips with the same fields as getPastTrips, but posts the raw
     * JSONObject instead of a model.
     */
    public void getUpcomingTrips(final String rider_id, final String limit, final String offset, final String secret, final String token) {
        String url = URLs.baseURL + "getUpcomingTrips";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(0, jsonObject.getString("message")));
                    } else {
                        EventBus.getDefault().post(jsonObject);
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("getUpcomingTrips");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                params.put("rider_id", rider_id);
                params.put("limit", limit);
                params.put("offset", offset);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "getUpcomingTrips");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Loads one page of trips taken by family members and posts a one-element JSONArray holding
     * the whole reply object, such as [{"status":1, ...}], which sets it apart from the
     * message-only array of removeFamilyMember.
     */
    public void getFamilyTrips(final String rider_id, final String limit, final String offset, final String secret, final String token) {
        String url = URLs.baseURL + "getFamilyTrips";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(0, jsonObject.getString("message")));
                    } else {
                        JSONArray array = new JSONArray();
                        array.put(0, jsonObject);
                        EventBus.getDefault().post(array);
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("getFamilyTrips");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                params.put("rider_id", rider_id);
                params.put("limit", limit);
                params.put("offset", offset);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "getFamilyTrips");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Uploads files and fields as a multipart POST to URLs.baseURL plus serviceName through a
     * fresh loopj AsyncHttpClient, outside the Volley queue, so no tag, priority or retry policy
     * from above applies. Keys of jsonObject named avatar or picture, in any letter case, are
     * treated as device file paths and sent as file parts; every other key becomes a text field.
     * fromDoc selects the success event: the reply as a String when true, the JSONObject itself
     * when false.
     */
    public void uploadPhoto(String serviceName, String rider_id, String secret, JSONObject jsonObject, final boolean fromDoc, String token) {
        // serviceName picks the endpoint, so the same upload code serves different backend paths.
        String url = URLs.baseURL + serviceName;
        AsyncHttpClient client = new AsyncHttpClient();
        // Timeout of 2,000,000 ms, about 33 minutes.
        client.setTimeout(2000000);
        client.addHeader(authString, auth);
        client.addHeader(keyString, keyString);
        client.addHeader("secret", secret);
        // Headers are set on the client object; since a new client is created on every call, they
        // belong to this upload alone.
        client.addHeader("Authorization", "Bearer " + token);
        RequestParams params = new RequestParams();
        params.add("rider_id", rider_id);
        // rider_id and language are added before the caller's keys.
        params.put("language", SessionController.getInstance().getLanguage());
        // Keys are read in the JSONObject's own iteration order. A file path that does not exist
        // makes the put throw FileNotFoundException; the loop stops there, the stack trace is
        // printed, and the upload is still sent with only the keys added so far.
        Iterator iterator = jsonObject.keys();
        try {
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                if (key.equalsIgnoreCase("avatar") || key.equalsIgnoreCase("picture")) {
                    // The value is a path on the device, and the file must exist when this line
                    // runs, not only when the upload starts.
                    params.put(key, new File(jsonObject.getString(key)));
                } else {
                    params.put(key, jsonObject.getString(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        client.post(url, params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            // Here success means status 1; any other value, including 2, goes to
                            // the ErrorModel branch, whereas most Volley methods above treat any
                            // status other than 0 as success.
                            if (response.getInt("status") == 1) {
                                if (fromDoc) {
                                    // The whole JSON reply is posted in String form.
                                    EventBus.getDefault().post(response.toString());
                                } else {
                                    response.getString("avatar");
                                    EventBus.getDefault().post(response);
                                }
                            } else {
                                EventBus.getDefault().post(new ErrorModel(0, response.getString("message")));
                            }
                        } catch (Exception e) {
                            EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                        }
                    }

                    @Override
                    public void setRequestHeaders(Header[] headers) {
                        super.setRequestHeaders(headers);
                    }

                    // A reply whose body is a JSON array posts nothing, so the caller gets no
                    // event for it.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // loopj calls this overload when the body could not be read as JSON,
                        // passing the raw text; that text becomes the ErrorModel message and may
                        // be null when there was no body.
                        EventBus.getDefault().post(new ErrorModel(0, responseString));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // A failure with a JSON error body is reported with the generic
                        // server_error text, and the body itself is not passed on. Neither failure
                        // path touches Utils.SERVICE_SUCCESS or the logout dialog.
                        EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                    }
                }
        );
    }

    /**
     * Fetches the rider's invite code and posts the raw JSONObject; rider_id and secret are both
     * sent as form fields.
     */
    public void getInviteCode(final String rider_id, final String secret, final String token) {
        String url = URLs.baseURL + "getInviteCode";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(0, jsonObject.getString("message")));
                    } else {
                        EventBus.getDefault().post(jsonObject);
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("getInviteCode");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                params.put("rider_id", rider_id);
                params.put("secret", secret);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "getInviteCode");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Asks whether the user has a card on file, sending the rider id as user_id, and on success
     * posts a one-element String array holding the re-serialised reply JSON. No other method here
     * posts a String[], so its subscriber receives only this reply.
     */
    public void isCardAdded(final String rider_id, final String secret, final String token) {
        String url = URLs.baseURL + "isCardAdded";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(0, jsonObject.getString("message")));
                    } else {
                        String[] arr = new String[]{jsonObject.toString()};
                        EventBus.getDefault().post(arr);
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("isCardAdded");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                params.put("user_id", rider_id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "isCardAdded");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Adds family members given as a JSONArray, sent as one form field holding its JSON text, so a
     * two-member array goes out as family_members=[{...},{...}]. The rider id is sent twice, as
     * user_id and as rider_id. Success posts the raw JSONObject.
     */
    public void addFamilyMember(final String rider_id, final String secret, final JSONArray family_members, final String token) {
        String url = URLs.baseURL + "addFamilyMember";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(0, jsonObject.getString("message")));
                    } else {
                        EventBus.getDefault().post(jsonObject);
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("addFamilyMember");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                params.put("user_id", rider_id);
                params.put("rider_id", rider_id);
                params.put("secret", secret);
                params.put("family_members", family_members.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "addFamilyMember");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Fetches promotion messages and posts an ArrayList holding the one reply object. Generic type
     * arguments are erased at runtime, so EventBus delivers this to the same ArrayList subscribers
     * as the lists from getCancellationReasons, editUpcomingTrip, cancelUpcomingTrip and
     * getCMSpages; such a subscriber has to check the element type.
     */
    public void getPromotionMessages(final String rider_id, final String secret, final String token) {
        String url = URLs.baseURL + "getPromotionMessages";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(0, jsonObject.getString("message")));
                    } else {
                        ArrayList<JSONObject> list = new ArrayList<>();
                        list.add(jsonObject);
                        EventBus.getDefault().post(list);
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("getPromotionMessages");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                params.put("rider_id", rider_id);
                params.put("secret", secret);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "getPromotionMessages");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Finds cars near a latitude and longitude, optionally of one vehicle type, and posts a
     * one-element JSONArray. It leaves Utils.SERVICE_SUCCESS unchanged on every path and, on
     * failure, posts the error and cancels the tag without opening the logout dialog.
     */
    public void nearByCar(final String rider_id, final String latitude, final String longitude, final String vehicle_type_id, final String secret, final String token) {
        String url = URLs.baseURL + "nearByCar";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        // Refusals and parse failures carry code 1 here, while transport failures
                        // below carry code 0.
                        EventBus.getDefault().post(new ErrorModel(1, jsonObject.getString("message")));
                    } else {
                        JSONArray array = new JSONArray();
                        // The element is the raw body String, not a JSONObject, so the subscriber
                        // has to parse it again.
                        array.put(0, response);
                        EventBus.getDefault().post(array);
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(1, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("nearByCar");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                params.put("rider_id", rider_id);
                params.put("latitude", latitude);
                params.put("longitude", longitude);
                // vehicle_type_id is left out of the form when empty.
                if (!vehicle_type_id.isEmpty()) params.put("vehicle_type_id", vehicle_type_id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "nearByCar");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Loads the vehicle types and posts the raw JSONObject; the form carries only the language.
     */
    public void cartypes(final String secret, final String token) {
        String url = URLs.baseURL + "cartypes";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(0, jsonObject.getString("message")));
                    } else {
                        EventBus.getDefault().post(jsonObject);
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("cartypes");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "cartypes");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Requests fares for a route given as a waypoints string and posts a GetCarFaresResponse.
     * Every ErrorModel from this call, whether refusal, parse failure or transport failure,
     * carries code 2, as in availPromotion.
     */
    public void getCarFares(final String rider_id, final String secret, final String waypoints, final String token) {
        String url = URLs.baseURL + "getCarFares";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(2, jsonObject.getString("message")));
                    } else {
                        GetCarFaresResponse carFaresResponse = new Gson().fromJson(response, GetCarFaresResponse.class);
                        EventBus.getDefault().post(carFaresResponse);
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(2, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(2, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(2, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("getCarFares");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                params.put("rider_id", rider_id);
                params.put("secret", secret);
                // waypoints is passed through as a single opaque string; its format is whatever
                // the caller built.
                params.put("waypoints", waypoints);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "getCarFares");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Cancels a booking on behalf of cancelled_by. The reply's status picks the event: 0 posts an
     * ErrorModel with code 0, 2 posts a one-element JSONArray holding the whole reply object, 1
     * posts an ErrorModel with code 1 and the message, and any other status posts nothing.
     */
    public void cancelBooking(final String cancelled_by, final String secret, final String booking_id, final String confirmation_flag, final String cancellation_reason, final String reason_id, final String token) {
        String url = URLs.baseURL + "cancelBooking";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(0, jsonObject.getString("message")));
                    } else if (jsonObject.getInt("status") == 2) {
                        JSONArray array = new JSONArray();
                        jsonObject.put("message", jsonObject.getString("message"));
                        array.put(0, jsonObject);
                        EventBus.getDefault().post(array);
                    } else if (jsonObject.getInt("status") == 1) {
                        EventBus.getDefault().post(new ErrorModel(1, jsonObject.getString("message")));
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("cancelBooking");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                params.put("secret", secret);
                params.put("cancelled_by", cancelled_by);
                params.put("booking_id", booking_id);
                params.put("confirmation_flag", confirmation_flag);
                // confirmation_flag above is always sent, while cancellation_reason and reason_id
                // are added only when non-empty.
                if (!cancellation_reason.isEmpty())
                    params.put("cancellation_reason", cancellation_reason);
                if (!reason_id.isEmpty()) params.put("reason_id", reason_id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "cancelBooking");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Deletes the user account and posts the server message as a String on success; only user_id
     * and language go in the form.
     */
    public void deleteUser(final String user_id, final String secret, final String token) {
        String url = URLs.baseURL + "deleteUser";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(0, jsonObject.getString("message")));
                    } else {
                        EventBus.getDefault().post(jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("deleteUser");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                params.put("user_id", user_id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "deleteUser");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Books a ride now and posts the raw JSONObject on success; a refusal becomes an ErrorModel
     * with code 1. secret goes only into the header here, while scheduleRide also puts it in the
     * form.
     */
    public void bookCar(final String rider_id, final String secret, final String driver_id, final String waypoints, final String member_id, final String vehicle_type_id, final String vehicle_id, final String pickup_location, final String destination_location, final long creditcard_id, final String token) {
        String url = URLs.baseURL + "bookCar";
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(1, jsonObject.getString("message")));
                    } else {
                        EventBus.getDefault().post(jsonObject);
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("bookCar");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        };
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                params.put("rider_id", rider_id);
                params.put("vehicle_type_id", vehicle_type_id);
                params.put("waypoints", waypoints);
                // Optional fields are left out rather than sent empty: driver_id, vehicle_id,
                // pickup_location and destination_location when empty, member_id when it equals
                // "0".
                if (!driver_id.isEmpty()) params.put("driver_id", driver_id);
                if (!member_id.equalsIgnoreCase("0")) params.put("member_id", member_id);
                if (!vehicle_id.isEmpty()) params.put("vehicle_id", vehicle_id);
                if (!pickup_location.isEmpty()) params.put("pickup_location", pickup_location);
                if (!destination_location.isEmpty())
                    params.put("destination_location", destination_location);
                // creditcard_id is a long and is sent only when positive: 0 or -1 leave it out,
                // while 57 is sent as "57".
                if (creditcard_id > 0) params.put("creditcard_id", String.valueOf(creditcard_id));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "bookCar");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Books a ride for a later arrival_date, with the same optional-field rules as bookCar plus
     * arrival_date, which is added only when non-empty. Unlike bookCar, a refusal is posted with
     * code 0, and secret is sent in the form as well as the header.
     */
    public void scheduleRide(final String rider_id, final String secret, final String driver_id, final String waypoints, final String member_id, final String vehicle_type_id, final String vehicle_id, final String arrival_date, final String pickup_location, final String destination_location, final long creditcard_id, final String token) {
        String url = URLs.baseURL + "scheduleRide";
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(0, jsonObject.getString("message")));
                    } else {
                        EventBus.getDefault().post(jsonObject);
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("scheduleRide");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        };
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                params.put("rider_id", rider_id);
                params.put("secret", secret);
                params.put("vehicle_type_id", vehicle_type_id);
                params.put("waypoints", waypoints);
                if (!driver_id.isEmpty()) params.put("driver_id", driver_id);
                if (!member_id.equalsIgnoreCase("0")) params.put("member_id", member_id);
                if (!vehicle_id.isEmpty()) params.put("vehicle_id", vehicle_id);
                if (!arrival_date.isEmpty()) params.put("arrival_date", arrival_date);
                if (!pickup_location.isEmpty()) params.put("pickup_location", pickup_location);
                if (!destination_location.isEmpty())
                    params.put("destination_location", destination_location);
                if (creditcard_id > 0) params.put("creditcard_id", String.valueOf(creditcard_id));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "scheduleRide");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Polls the rider's current ride and posts an ArrivingNowResponse. shouldShowLogout decides
     * whether a transport failure also clears Utils.SERVICE_SUCCESS and opens the logout dialog;
     * it is unboxed in the error listener, so it must not be null.
     */
    public void getRideInfo(final String rider_id, final String secret, final String token, final Boolean shouldShowLogout) {
        String url = URLs.baseURL + "getRideInfo";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(0, jsonObject.getString("message")));
                    } else {
                        ArrivingNowResponse arrivingNowResponse = new Gson().fromJson(response, ArrivingNowResponse.class);
                        EventBus.getDefault().post(arrivingNowResponse);
                    }
                } catch (Exception e) {
                    // Parse failures and both kinds of transport failure carry code 1, while a
                    // refusal above carries code 0.
                    EventBus.getDefault().post(new ErrorModel(1, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(1, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(1, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("getRideInfo");
                // With shouldShowLogout false, a failure only posts the error and cancels the tag.
                if (shouldShowLogout) {
                    Utils.SERVICE_SUCCESS = false;
                    BaseActivity.logoutDialog();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                params.put("rider_id", rider_id);
                params.put("secret", secret);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "getRideInfo");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Moves a scheduled trip to a new arrival_date and posts an ArrayList<String> whose single
     * element is the server message.
     */
    public void editUpcomingTrip(final String rider_id, final String trip_id, final String arrival_date, final String secret, final String token) {
        String url = URLs.baseURL + "editUpcomingTrip";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(0, jsonObject.getString("message")));
                    } else {
                        ArrayList<String> messages = new ArrayList<>();
                        messages.add(jsonObject.getString("message"));
                        EventBus.getDefault().post(messages);
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("editUpcomingTrip");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                params.put("rider_id", rider_id);
                params.put("trip_id", trip_id);
                params.put("arrival_date", arrival_date);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "editUpcomingTrip");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Loads the list of cancellation reasons and posts an ArrayList<CancelReasonModel> built field
     * by field from the reply.
     */
    public void getCancellationReasons(final String secret, final String token) {
        String url = URLs.baseURL + "getCancellationReasons";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(0, jsonObject.getString("message")));
                    } else {
                        ArrayList<CancelReasonModel> cancellationReasons = new ArrayList<>();
                        // reasons must be an array; otherwise getJSONArray throws and an
                        // ErrorModel is posted.
                        JSONArray array = jsonObject.getJSONArray("reasons");
                        // Each entry needs id, title and show_input. One malformed entry throws,
                        // the partly built list is discarded and an ErrorModel is posted; an empty
                        // reasons array posts an empty list.
                        for (int i = 0; i < array.length(); i++) {
                            CancelReasonModel model = new CancelReasonModel();
                            model.setId(array.getJSONObject(i).getInt("id"));
                            model.setTitle(array.getJSONObject(i).getString("title"));
                            model.setShow_input(array.getJSONObject(i).getInt("show_input"));
                            cancellationReasons.add(model);
                        }
                        EventBus.getDefault().post(cancellationReasons);
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("getCancellationReasons");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "getCancellationReasons");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Loads the compliment options and posts the raw JSONObject; the form carries only the
     * language.
     */
    public void getCompliments(final String secret, final String token) {
        String url = URLs.baseURL + "getCompliments";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(0, jsonObject.getString("message")));
                    } else {
                        EventBus.getDefault().post(jsonObject);
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("getCompliments");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "getCompliments");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Sends a rating for a driver on a booking and posts a one-element JSONArray whose element is
     * the server message String.
     */
    public void rateDriver(final String rider_id, final String driver_id, final String booking_id, final String ratings, final String compliment_id, final String note, final String secret, final String token) {
        String url = URLs.baseURL + "rateDriver";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(0, jsonObject.getString("message")));
                    } else {
                        JSONArray array = new JSONArray();
                        array.put(0, jsonObject.getString("message"));
                        EventBus.getDefault().post(array);
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("rateDriver");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                params.put("rider_id", rider_id);
                params.put("driver_id", driver_id);
                params.put("booking_id", booking_id);
                params.put("ratings", ratings);
                // compliment_id is left out when it equals "0", and note when it is empty; ratings
                // is always sent.
                if (!compliment_id.equalsIgnoreCase("0"))
                    params.put("compliment_id", compliment_id);
                if (!note.isEmpty()) params.put("note", note);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "rateDriver");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Fetches a driver's position and posts the raw JSONObject. Every ErrorModel from it carries
     * code 1, yet a transport failure still opens the logout dialog, unlike getRideInfo, where
     * that depends on a flag.
     */
    public void getDriverLocation(final String driver_id, final String secret, final String token) {
        String url = URLs.baseURL + "getDriverLocation";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(1, jsonObject.getString("message")));
                    } else {
                        EventBus.getDefault().post(jsonObject);
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(1, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(1, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(1, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("getDriverLocation");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                params.put("driver_id", driver_id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "getDriverLocation");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Cancels a scheduled trip and posts the server message inside an ArrayList<String>, the same
     * event shape as editUpcomingTrip.
     */
    public void cancelUpcomingTrip(final String rider_id, final String trip_id, final String secret, final String token) {
        String url = URLs.baseURL + "cancelUpcomingTrip";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(0, jsonObject.getString("message")));
                    } else {
                        ArrayList<String> messages = new ArrayList<>();
                        messages.add(jsonObject.getString("message"));
                        EventBus.getDefault().post(messages);
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("cancelUpcomingTrip");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                params.put("rider_id", rider_id);
                params.put("trip_id", trip_id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "cancelUpcomingTrip");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Loads the fare breakdown of one trip and posts a TripFareDetailResponse as a sticky event.
     */
    public void getTripFareDetails(final String rider_id, final String trip_id, final String secret, final String token) {
        String url = URLs.baseURL + "getTripFareDetails";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(0, jsonObject.getString("message")));
                    } else {
                        TripFareDetailResponse tripFareDetailResponse = new Gson().fromJson(response, TripFareDetailResponse.class);
                        // postSticky keeps the latest TripFareDetailResponse inside EventBus, so a
                        // subscriber that registers after the reply still receives it on
                        // registration; the next successful call replaces it. Errors are posted
                        // normally and are not kept.
                        EventBus.getDefault().postSticky(tripFareDetailResponse);
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("getTripFareDetails");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                params.put("rider_id", rider_id);
                params.put("trip_id", trip_id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "getTripFareDetails");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Deactivates the account, sending the rider id as user_id, and posts the raw JSONObject.
     */
    public void deactivateUser(final String rider_id, final String secret, final String token) {
        String url = URLs.baseURL + "deactivateUser";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(0, jsonObject.getString("message")));
                    } else {
                        EventBus.getDefault().post(jsonObject);
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("deactivateUser");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                params.put("user_id", rider_id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "deactivateUser");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Changes the promotion and trip notification settings; each is sent only when its string is
     * non-empty, so one can be changed without the other. Success posts the raw JSONObject.
     */
    public void updateNotificationSettings(final String rider_id, final String promotion_notification, final String trip_notification, final String secret, final String token) {
        String url = URLs.baseURL + "updateNotificationSettings";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(0, jsonObject.getString("message")));
                    } else {
                        EventBus.getDefault().post(jsonObject);
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("updateNotificationSettings");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                params.put("rider_id", rider_id);
                if (!promotion_notification.isEmpty())
                    params.put("promotion_notification", promotion_notification);
                if (!trip_notification.isEmpty()) params.put("trip_notification", trip_notification);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "updateNotificationSettings");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Reads the current notification settings of the rider and posts the raw JSONObject.
     */
    public void getNotificationSettings(final String rider_id, final String secret, final String token) {
        String url = URLs.baseURL + "getNotificationSettings";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(0, jsonObject.getString("message")));
                    } else {
                        EventBus.getDefault().post(jsonObject);
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("getNotificationSettings");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                params.put("rider_id", rider_id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "getNotificationSettings");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Tells the server that the rider's booking request was cancelled and posts no event at all:
     * the reply is parsed only to read status, and any parse error is swallowed.
     */
    public void bookingRequestCancelled(final String rider_id, final String secret, final String token) {
        String url = URLs.baseURL + "bookingRequestCancelled";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    new JSONObject(response).getInt("status");
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A transport failure posts no ErrorModel either; it only cancels the tag, clears
                // Utils.SERVICE_SUCCESS and opens the logout dialog.
                AppController.getInstance().cancelPendingRequests("bookingRequestCancelled");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                params.put("rider_id", rider_id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "bookingRequestCancelled");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Calls the same getLanguages endpoint as getLanguages but maps the whole reply onto
     * GenderLanguageResponse. It sends neither a secret header nor the keyString header, only the
     * auth header and bearer token, and unlike getLanguages its failures open the logout dialog.
     */
    public void getGendersLanguages(final String token) {
        String url = URLs.baseURL + "getLanguages";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(0, jsonObject.getString("message")));
                    } else {
                        // Gson maps the whole body, so the fields read are those declared by
                        // GenderLanguageResponse.
                        GenderLanguageResponse genderLanguageResponse = new Gson().fromJson(response, GenderLanguageResponse.class);
                        EventBus.getDefault().post(genderLanguageResponse);
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                // The cancel uses the tag getLanguages, which getLanguages also queues under, so
                // pending requests of either method are targeted.
                AppController.getInstance().cancelPendingRequests("getLanguages");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "getLanguages");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Asks for a new mobile verification code. On success it posts an ErrorModel with code 1 whose
     * message is the mobile_verification_code value from the reply rather than display text. The
     * form holds mobile and secret but no language.
     */
    public void resendMobileVerification(final String mobile, final String secret, final String token) {
        String url = URLs.baseURL + "resendMobileVerification";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(0, jsonObject.getString("message")));
                    } else {
                        EventBus.getDefault().post(new ErrorModel(1, jsonObject.getString("mobile_verification_code")));
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("resendMobileVerification");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", mobile);
                params.put("secret", secret);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", secret);
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "resendMobileVerification");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Starts password recovery for an email address and posts the server message as a String on
     * success. It needs no session: only the auth header is sent, with no secret or bearer token.
     */
    public void forgotPassword(final String email) {
        String url = URLs.baseURL + "forgotPassword";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        EventBus.getDefault().post(new ErrorModel(0, jsonObject.getString("message")));
                    } else {
                        EventBus.getDefault().post(jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.toString().contains("AuthFailureError")) {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests("forgotPassword");
                Utils.SERVICE_SUCCESS = false;
                BaseActivity.logoutDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                params.put("email", email);
                // role_id is a fixed value on every call; the caller cannot change it.
                params.put("role_id", "4");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "forgotPassword");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Resolves a position to a city and posts a GetCityModel only when status is 1; any other
     * status, a parse error or a transport failure produces no event. It needs no session, only
     * the auth header.
     */
    public void getCity(final double lat, final double lng) {
        String url = URLs.baseURL + "getCity";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 1) {
                        GetCityModel getCityModel = new Gson().fromJson(response, GetCityModel.class);
                        EventBus.getDefault().post(getCityModel);
                    }
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed lookup is dropped after the cancel; no ErrorModel is posted.
                AppController.getInstance().cancelPendingRequests("getCity");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                // String.valueOf(double) gives Java's default text: 12.97 becomes "12.97", but
                // values below 0.001 switch to exponent form, so 0.00001 becomes "1.0E-5".
                params.put("latitude", String.valueOf(lat));
                params.put("longitude", String.valueOf(lng));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "getCity");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Loads the app's content pages and posts an ArrayList<CMSPagesModel> when status is 1, or an
     * ErrorModel with the server message for any other status. It needs no session, only the auth
     * header.
     */
    public void getCMSpages() {
        String url = URLs.baseURL + "getCMSpages";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 1) {
                        JSONArray pages = jsonObject.getJSONArray("pages");
                        ArrayList<CMSPagesModel> list = new ArrayList<>();
                        Gson gson = new Gson();
                        // Each page object is turned back into text and mapped with one shared
                        // Gson instance; one bad page aborts the whole list and an ErrorModel is
                        // posted.
                        for (int i = 0; i < pages.length(); i++) {
                            CMSPagesModel page = gson.fromJson(pages.getJSONObject(i).toString(), CMSPagesModel.class);
                            list.add(page);
                        }
                        EventBus.getDefault().post(list);
                    } else {
                        EventBus.getDefault().post(new ErrorModel(0, jsonObject.getString("message")));
                    }
                } catch (Exception e) {
                    EventBus.getDefault().post(new ErrorModel(0, e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failures always post the generic server_error text, with no auth check
                // and no logout dialog.
                AppController.getInstance().cancelPendingRequests("getCMSpages");
                EventBus.getDefault().post(new ErrorModel(0, AppController.getInstance().getString(R.string.server_error)));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "getCMSpages");
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Loads the rider's recent destinations into SessionController as history entries and posts no
     * event; any kind of failure leaves the stored list as it was.
     */
    public void getLatestDestinations(final String token) {
        String url = URLs.baseURL + "getLatestDestinations";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Utils.SERVICE_SUCCESS = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 1) {
                        // Only status 1 is handled; any other status ends the callback silently.
                        ArrayList<PlaceAutocompleteCustom> destinationHistory = new ArrayList<>();
                        JSONArray jsonArray = jsonObject.getJSONArray("destination");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject destination = jsonArray.getJSONObject(i);
                            double lat = destination.getDouble("destination_latitude");
                            double lng = destination.getDouble("destination_longitude");
                            String address = destination.getString("address");
                            LatLng latLng = new LatLng(lat, lng);
                            // Each destination becomes a PlaceAutocompleteCustom of type
                            // HISTORY_ADDRESS with the server's address text and a LatLng from its
                            // two coordinates.
                            destinationHistory.add(new PlaceAutocompleteCustom(address, PlaceAutocompleteCustom.Type.HISTORY_ADDRESS, latLng));
                        }
                        // The list is stored only after every entry has parsed, so one bad entry
                        // leaves the previous history in place; an empty destination array stores
                        // an empty list.
                        SessionController.getInstance().setLatestDestinations(destinationHistory);
                    }
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppController.getInstance().cancelPendingRequests("getLatestDestinations");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("language", SessionController.getInstance().getLanguage());
                // Rider id and secret are read from SessionController when Volley builds the
                // request, so a rider model must be stored then.
                params.put("rider_id", String.valueOf(SessionController.getInstance().getRiderModel().getId()));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", SessionController.getInstance().getRiderModel().getSecret_key());
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest, "getLatestDestinations");
        setTimeOut(stringRequest, 60000);
    }


    /**
     * Generic request builder: sends params to serviceName with the given Volley method, maps a
     * successful body onto returnValue with Gson and posts it, optionally showing progressLayout
     * while the call runs. GET puts the parameters in the query string; other methods send them as
     * form fields. showError and showException choose the ErrorModel code through showErrorCode,
     * and returnResult false suppresses the success and refusal events but not exception or
     * transport errors. The Boolean arguments are unboxed, so none may be null.
     */
    public <T> void initRequest(final Context context, final String serviceName, int method,final HashMap<String, String> params, final Class<T> returnValue, final Boolean showProgress, final View progressLayout, final Boolean showError, final Boolean showException, final Boolean returnResult) {
        String url = URLs.baseURL + serviceName;
        String requestUrl = "";
        if (method == Request.Method.GET) {
            // For params {rider_id=7, limit=10} the URL becomes base + serviceName +
            // "?rider_id=7&limit=10", with pairs in the map's iteration order.
            requestUrl = url + "?" + urlEncodeUTF8(params);
        } else {
            requestUrl = url;
        }
        // The view is shown only when showProgress is true and a view was given, but both
        // callbacks hide it whenever a view was given.
        if (showProgress && progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
        }
        StringRequest stringRequest = new StringRequest(method, requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    Utils.SERVICE_SUCCESS = true;
                    // Volley delivers callbacks on the main thread by default, which is what
                    // allows the view to be changed here.
                    if (progressLayout != null) {
                        progressLayout.setVisibility(View.GONE);
                    }
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 0) {
                        if (returnResult)
                            EventBus.getDefault().post(new ErrorModel(showErrorCode(showError), jsonObject.getString("message")));
                    } else {
                        // Gson maps the full body onto the requested class; fields of the class
                        // absent from the body keep their default values.
                        T model = new Gson().fromJson(response, returnValue);
                        if (returnResult) EventBus.getDefault().post(model);
                    }
                } catch (Exception e) {
                    // Exception events are posted even when returnResult is false; the code comes
                    // from showException.
                    EventBus.getDefault().post(new ErrorModel(showErrorCode(showException), e.toString()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressLayout != null) {
                    progressLayout.setVisibility(View.GONE);
                }
                error.printStackTrace();
                Log.e("Error Service Name", serviceName);
                // Unlike the endpoint methods, only an auth failure clears Utils.SERVICE_SUCCESS
                // and opens the logout dialog here; other transport errors just post server_error.
                if (error.toString().contains("AuthFailureError")) {
                    Utils.SERVICE_SUCCESS = false;
                    BaseActivity.logoutDialog();
                    EventBus.getDefault().post(new ErrorModel(showErrorCode(showError), AppController.getInstance().getString(R.string.auth_error)));
                } else {
                    EventBus.getDefault().post(new ErrorModel(showErrorCode(showError), AppController.getInstance().getString(R.string.server_error)));
                }
                AppController.getInstance().cancelPendingRequests(serviceName);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Adds language into the caller's own map, so after the request is built that
                // HashMap holds a language entry; reusing the map overwrites the same key.
                params.put("language", SessionController.getInstance().getLanguage());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(authString, auth);
                headers.put("secret", SessionController.getInstance().getRiderModel().getSecret_key());
                // The token is read through Utils.getAuthToken with the captured context when
                // headers are built, instead of being passed in as the other methods do.
                headers.put("Authorization", "Bearer " + Utils.getAuthToken(context));
                return headers;
            }


            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }
        };
        // serviceName doubles as the queue tag, matching the cancel in the error listener.
        AppController.getInstance().addToRequestQueue(stringRequest, serviceName);
        setTimeOut(stringRequest, 60000);
    }

    /**
     * Builds a query string by joining URL-encoded key=value pairs with "&". Encoding is form
     * style, so {"a b": "x&y"} becomes a+b=x%26y. An empty map gives an empty string, and a null
     * key or value throws on toString.
     */
    private String urlEncodeUTF8(Map<?, ?> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // A separator goes before every pair except the first.
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(String.format("%s=%s",
                    urlEncodeUTF8(entry.getKey().toString()),
                    urlEncodeUTF8(entry.getValue().toString())
            ));
        }
        return sb.toString();
    }

    /**
     * Maps the caller's flag to the ErrorModel code used by initRequest: true gives 0, false gives
     * 1. A null Boolean throws when unboxed.
     */
    private int showErrorCode(Boolean showError) {
        if (showError) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Form-encodes one value as UTF-8. Every Java platform must support UTF-8, so the checked
     * exception is not expected and is rethrown unchecked, which spares callers a throws clause.
     */
    private String urlEncodeUTF8(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new UnsupportedOperationException(e);
        }
    }
}
