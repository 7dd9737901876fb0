/*
 * Fetches place suggestions for typed text, and the coordinates of a chosen place, from the Google
 * Places web service through AppController's shared Volley queue. predictPlaces keeps at most one
 * autocomplete request alive and answers onResults with a list every time, empty on blank text,
 * error or unreadable JSON. getPlaceById answers onPlaceDetails only when the reply holds a
 * location. Both read predictionCallback when the answer lands, so it must be set before then.
 */
package com.pelvedor.swiftryde.helpers;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pelvedor.swiftryde.AppController;
import com.pelvedor.swiftryde.R;
import com.pelvedor.swiftryde.models.PlacesAutoCompleteResponse;
import com.pelvedor.swiftryde.utils.URLs;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Places suggestions and place details from the Google Places web service (autocomplete and details),
 * over Volley. Answers come back on the main thread through the screen's PredictionCallback.
 */
public class PlacesHelper {

    /**
     * Tags under which requests are queued; AutoCompleteHelper passes these to
     * cancelPendingRequests to drop one kind of request at once.
     */
    public static final String AUTOCOMPLETE_TAG = "placesAutocomplete";
    public static final String DETAILS_TAG = "placeDetails";

    private static final String TAG = PlacesHelper.class.getSimpleName();

    private Context context;
    private PredictionCallback predictionCallback;
    /**
     * The in-flight autocomplete request, held so the next query can cancel it; details requests
     * are not tracked here.
     */
    private StringRequest autocompleteRequest;

    public interface PredictionCallback {
        void onResults(List<PlacesAutoCompleteResponse.Prediction> results);

        void onPlaceDetails(PlacesAutoCompleteResponse.Location location);
    }

    private PlacesHelper(Context context) {
        this.context = context;
    }

    /**
     * Each screen gets its own helper, so one screen's suggestions never reach another screen's callback.
     */
    public static PlacesHelper getInstance(Context context) {
        // Nothing is cached: two calls give two helpers with separate callbacks and separate
        // pending requests.
        return new PlacesHelper(context);
    }

    public void setPredictionCallback(PredictionCallback predictionCallback) {
        this.predictionCallback = predictionCallback;
    }

    public void predictPlaces(String query) {
        // Only the latest text counts
        if (autocompleteRequest != null) {
            // This runs before the blank check, so clearing the text also stops a late answer for
            // the old text.
            autocompleteRequest.cancel();
            autocompleteRequest = null;
        }

        if (query == null || query.isEmpty()) {
            // Blank text answers at once, on the caller's thread, with an empty list and no
            // network call.
            deliverResults(new ArrayList<PlacesAutoCompleteResponse.Prediction>());
            return;
        }

        // Query and key are URL-encoded, so "Main St & 5th" is sent as input=Main+St+%26+5th
        // instead of breaking the query string.
        String url = URLs.placesURL + "autocomplete/json?input=" + encode(query) + "&key=" + encode(getKey());
        autocompleteRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                List<PlacesAutoCompleteResponse.Prediction> predictions = new ArrayList<>();
                try {
                    PlacesAutoCompleteResponse placesResponse = new Gson().fromJson(response, PlacesAutoCompleteResponse.class);
                    // An explicit null for predictions in the JSON replaces the empty-list
                    // default, hence the null check.
                    if (placesResponse != null && placesResponse.getPredictions() != null) {
                        predictions.addAll(placesResponse.getPredictions());
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                // Reached after success or a parse failure, so the screen gets a list either way,
                // possibly empty.
                deliverResults(predictions);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.valueOf(error));
                // A network or HTTP error empties the list rather than leaving stale suggestions
                // shown.
                deliverResults(new ArrayList<PlacesAutoCompleteResponse.Prediction>());
            }
        });
        AppController.getInstance().addToRequestQueue(autocompleteRequest, AUTOCOMPLETE_TAG);
    }

    /**
     * predictPlaces does not cancel this; only a DETAILS_TAG cancel stops it, and a failure sends
     * no callback.
     */
    public void getPlaceById(String placeId) {
        String url = URLs.placesURL + "details/json?placeid=" + encode(placeId) + "&key=" + encode(getKey());
        StringRequest detailsRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    PlacesAutoCompleteResponse placesResponse = new Gson().fromJson(response, PlacesAutoCompleteResponse.class);
                    // Each level down to location may be absent in the JSON, so all are checked
                    // before calling back.
                    if (placesResponse != null && placesResponse.getResult() != null
                            && placesResponse.getResult().getGeometry() != null
                            && placesResponse.getResult().getGeometry().getLocation() != null) {
                        if (predictionCallback != null) {
                            predictionCallback.onPlaceDetails(placesResponse.getResult().getGeometry().getLocation());
                        }
                    } else {
                        Log.e(TAG, "No location for place " + placeId);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, String.valueOf(error));
            }
        });
        AppController.getInstance().addToRequestQueue(detailsRequest, DETAILS_TAG);
    }

    private void deliverResults(List<PlacesAutoCompleteResponse.Prediction> predictions) {
        if (predictionCallback != null) {
            predictionCallback.onResults(predictions);
        }
    }

    /**
     * The key comes from the directionKey string resource, which is why the helper needs the
     * Context it was built with.
     */
    private String getKey() {
        return context.getString(R.string.directionKey);
    }

    /**
     * Every Java runtime must support UTF-8, so the checked exception is only rethrown unchecked;
     * a null value throws NullPointerException.
     */
    private String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new UnsupportedOperationException(e);
        }
    }
}
