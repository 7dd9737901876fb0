/*
 * Lets the user pick a location for a saved place, either by moving a map whose centre is
 * reverse-geocoded into the address field or by typing into that field and choosing an
 * autocomplete suggestion. Both paths fill the SavedPlacesModel taken from the intent with an
 * address, latitude and longitude. Its type then decides whether the model becomes this activity's
 * result (types 0 and 1) or is forwarded to AddPlaceNameActivity (type 2). Most wiring waits for
 * the map: onMapReady installs the text watcher, applies the map style, centres on the device
 * location and registers the camera listeners. The shared flags cameraMove and isTyping decide
 * when a camera stop triggers geocoding and when a text change triggers a prediction request.
 */
package com.pelvedor.swiftryde.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvedor.swiftryde.AppController;
import com.pelvedor.swiftryde.R;
import com.pelvedor.swiftryde.adapter.PlacesAdapter;
import com.pelvedor.swiftryde.base.BaseActivity;
import com.pelvedor.swiftryde.helpers.AutoCompleteHelper;
import com.pelvedor.swiftryde.helpers.PlacesHelper;
import com.pelvedor.swiftryde.models.PlaceAutocompleteCustom;
import com.pelvedor.swiftryde.models.PlacesAutoCompleteResponse.Prediction;
import com.pelvedor.swiftryde.models.SavedPlacesModel;
import com.pelvedor.swiftryde.utils.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the map-ready callback and as a LocationListener; the listener role receives the
 * fallback updates requested in loadLocation and removed in onDestroy.
 */
public class AddPlaceActivity extends BaseActivity implements OnMapReadyCallback, LocationListener {
    private String TAG = AddPlaceActivity.class.getName();
    private MapFragment mapFragment;
    private GoogleMap mGoogleMap;
    private LocationManager locationManager;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * with any other code are ignored there.
     */
    private int permissionCode = 200;
    /**
     * Set by every camera move and cleared on the next idle, so reverse geocoding runs once per
     * completed move rather than on every idle event.
     */
    private boolean cameraMove = false;
    private TextView placeET;
    private RecyclerView listView;
    private LinearLayout setOnMapLL;
    private LinearLayout homeLL, workLL, savedLL;
    private PlacesHelper placesHelper;
    private List<AutoCompleteTextView> autoCompleteTextViewList;
    private Context context;
    private BottomSheetBehavior sheetBehavior;
    private Button doneBtn;
    /**
     * Default instance, used only until onCreate replaces it with the intent's "DATA" extra.
     */
    SavedPlacesModel savedPlacesModel = new SavedPlacesModel();
    /**
     * False suppresses the next prediction request, and afterTextChanged always sets it back to
     * true, so exactly one text change is skipped. It starts false, so the first change after
     * launch sends no request.
     */
    public boolean isTyping = false;
    private ImageView backIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_place);
        initUI();
        // Runs after initUI, but the callbacks that read savedPlacesModel fire only later, so they
        // see the model from the intent.
        savedPlacesModel = getIntent().getParcelableExtra("DATA");
    }

    private void initUI() {
        context = this;
        placesHelper = PlacesHelper.getInstance(this);
        autoCompleteTextViewList = new ArrayList<>();
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // Map setup continues in onMapReady once the map is delivered asynchronously.
        mapFragment.getMapAsync(this);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        placeET = findViewById(R.id.saved_et);
        listView = findViewById(R.id.list_view);
        setOnMapLL = findViewById(R.id.map_ll);
        homeLL = findViewById(R.id.home_ll);
        workLL = findViewById(R.id.work_ll);
        savedLL = findViewById(R.id.saved_ll);
        backIv = findViewById(R.id.backIv);
        LinearLayout layoutBottomSheet = findViewById(R.id.layoutBottomSheet);
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        // The sheet opens expanded so the address field and suggestion list are visible at start.
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Any state change of the sheet, whether hiding or expanding, clears autocomplete
                // state, hides the suggestions and closes the keyboard.
                AutoCompleteHelper.getInstance().destructor();
                listView.setVisibility(View.GONE);
                placeET.setFocusable(true);
                Utils.hideKeyBoard(AddPlaceActivity.this);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Dragging makes the sheet hideable, so the user can swipe it fully off the
                // screen.
                sheetBehavior.setHideable(true);
            }
        });

        doneBtn = findViewById(R.id.done_btn);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideKeyBoard(AddPlaceActivity.this);
                performDoneBtn();
            }
        });

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setOnMapLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheetBehavior.setHideable(true);
                // Hiding the sheet uncovers the map so the location can be chosen by moving it.
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });

        homeLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        workLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        savedLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Reverse-geocodes a point into at most one address and writes its text and coordinates into
     * the field and the model; a null point or an empty result leaves both unchanged.
     */
    private void getLocationAddress(LatLng locationnn) {
        if (locationnn != null) {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            List<Address> addresses = new ArrayList<>();
            try {
                addresses = geocoder.getFromLocation(locationnn.latitude, locationnn.longitude, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (addresses != null && addresses.size() > 0) {
                // Only the first four address lines are read, and null lines are skipped. For
                // example, lines "12 Main St" and "Springfield" give "12 Main St,Springfield",
                // with no space after the comma.
                String address1 = addresses.get(0).getAddressLine(0);
                String address2 = addresses.get(0).getAddressLine(1);
                String address3 = addresses.get(0).getAddressLine(2);
                String address4 = addresses.get(0).getAddressLine(3);
                String address = "";
                if (address1 != null)
                    address += (address1);
                if (address2 != null)
                    address += ("," + address2);
                if (address3 != null)
                    address += ("," + address3);
                if (address4 != null)
                    address += ("," + address4);

                if (address != null) {
                    // Setting the text fires the text watcher, which requests predictions for the
                    // geocoded address while isTyping is true.
                    placeET.setText(address);
                    savedPlacesModel.setAddress(address);
                    savedPlacesModel.setLat(locationnn.latitude);
                    savedPlacesModel.setLng(locationnn.longitude);
                }
            }
        }
    }

    protected void setLocationButton() {
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        setLocationButton();

        // Text watching and the suggestion list start only once the map is ready.
        setupAutoComplete();
        LatLngBounds visibleRegion = mGoogleMap.getProjection().getVisibleRegion().latLngBounds;
        try {
            // Customise the styling of the base map using a JSON object defined
            // in a raw resource file.
            boolean success = googleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(this, R.raw.style_json));

            if (!success) {
                Log.e(TAG, "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "Can't find style. Error: ", e);
        }

        // Either requests the location permission or centres the camera on the best last known
        // location.
        loadLocation();

        mGoogleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                // Every camera move, whether made by the user or by an animation, clears the
                // suggestions and hides the sheet. The loading text replaces the field only when
                // the field has focus.
                AutoCompleteHelper.getInstance().destructor();
                listView.setVisibility(View.GONE);
                cameraMove = true;
                if (placeET.hasFocus())
                    placeET.setText(R.string.loading);
                sheetBehavior.setHideable(true);
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });

        mGoogleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // Only an idle that follows a move geocodes the new centre, and the flag is
                // cleared afterwards.
                if (cameraMove) {
                    CameraPosition cameraPosition = mGoogleMap.getCameraPosition();
                    LatLng center = cameraPosition.target;
                    getLocationAddress(center);
                    cameraMove = false;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppController.mInstance.setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the fallback location updates that loadLocation may have requested.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == permissionCode) {
            // Each permission is handled on its own. A denied one is asked for again only when a
            // rationale should be shown, and the toast appears either way. Each granted one calls
            // loadLocation, so granting both fine and coarse runs it twice.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]))
                        ActivityCompat.requestPermissions(this, new String[]{permissions[i]}, permissionCode);
                    Toast.makeText(this, getString(R.string.location_is_required), Toast.LENGTH_SHORT).show();
                } else {
                    loadLocation();
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    private void loadLocation() {
        // Either fine or coarse permission is enough. Only when both are missing are both
        // requested, and the flow then resumes in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, permissionCode);
        } else {
            // Shows the map's device-location layer, which needs the permission just checked.
            mGoogleMap.setMyLocationEnabled(true);

            // Pick the most accurate last known location among the enabled providers
            List<String> providers = locationManager.getProviders(true);
            Location bestLocation = null;
            for (String provider : providers) {
                Location l = locationManager.getLastKnownLocation(provider);
                if (l == null) {
                    continue;
                }
                // A smaller accuracy value means a tighter radius in metres. For example, with
                // network at 30 and GPS at 8, the GPS fix wins. Providers with no cached fix are
                // skipped.
                if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = l;
                }
            }

            if (bestLocation != null) {
                adjustToLocation(bestLocation);
            } else {
                // With no cached fix, each available provider is asked for updates at most every
                // 1000 ms or 1 metre, delivered to this activity as the listener.
                if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, this);
                }
                if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);
                }
            }
        }
    }

    /**
     * Animates to the location at zoom 15. When the address field has focus, it also stores the
     * point as the session's start position.
     */
    private void adjustToLocation(Location location) {
        CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(location.getLatitude(), location.getLongitude())).zoom(15).build();
        mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        LatLng latLng = sessionController.getStartLatLng();
        if (placeET.hasFocus()) {
            sessionController.setStartLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
            latLng = sessionController.getStartLatLng();
        }
    }


    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {
        // Enabling or disabling a provider retries loadLocation, so the map can centre once a
        // provider has a cached fix.
        loadLocation();
    }

    @Override
    public void onProviderDisabled(String provider) {
        loadLocation();
    }

    private void performDoneBtn() {
        // Blank text, including text of only spaces, shows a dialog and keeps the activity open.
        if (placeET.getText().toString().trim().isEmpty()) {
            Utils.infoDialog(this, "", getString(R.string.select_location), false, false);
        } else if (savedPlacesModel.getType() == 0 || savedPlacesModel.getType() == 1) {
            Intent intent = new Intent();
            intent.putExtra("DATA", savedPlacesModel);
            // AddPlaceNameActivity's REQUEST_CODE is used as the result code, so the caller
            // compares against that value.
            setResult(AddPlaceNameActivity.Companion.getREQUEST_CODE(), intent);
            AddPlaceActivity.this.finish();
        } else if (savedPlacesModel.getType() == 2) {
            // Type 2 forwards the model to AddPlaceNameActivity without finishing this activity;
            // any other type value does nothing.
            Intent intent = new Intent(getApplicationContext(), AddPlaceNameActivity.class);
            intent.putExtra("DATA", savedPlacesModel);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Clears autocomplete state before the default back handling finishes the activity.
        AutoCompleteHelper.getInstance().destructor();
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        // Detaches the add-location listener on every stop, before the superclass handles the
        // stop.
        AutoCompleteHelper.getInstance().resetAddLocationListener();
        super.onStop();
    }

    private void setupAutoComplete() {
        placeET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A change made while isTyping is false, such as filling in a clicked suggestion,
                // sends no request. Setting it true afterwards lets the following edit query
                // again.
                if (isTyping) {
                    placesHelper.predictPlaces(placeET.getText().toString().trim());
                }
                isTyping = true;
            }
        });
        PlacesAdapter adapter = new PlacesAdapter();
        // Until predictions arrive, the list shows the session's latest destinations, if any
        // exist.
        if (sessionController.getLatestDestinations() != null)
            adapter.setData(sessionController.getLatestDestinations());
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);

        placesHelper.setPredictionCallback(new PlacesHelper.PredictionCallback() {
            @Override
            public void onResults(List<Prediction> predictionList) {
                ArrayList<PlaceAutocompleteCustom> placeAutocompleteCustomList = new ArrayList<>();
                // Each prediction becomes a suggestion row carrying its place id and description,
                // in the same order.
                for (int i = 0; i < predictionList.size(); i++) {
                    placeAutocompleteCustomList.add(new PlaceAutocompleteCustom(predictionList.get(i).getPlaceId(), predictionList.get(i).getDescription(), PlaceAutocompleteCustom.Type.SUGGESTION_ADDRESS));
                }
                if (!placeAutocompleteCustomList.isEmpty()) {
                    adapter.setData(placeAutocompleteCustomList);
                } else {
                    // With no predictions, the list falls back to the latest destinations when
                    // there are some; otherwise it keeps what it already showed.
                    if (!sessionController.getLatestDestinations().isEmpty())
                        adapter.setData(sessionController.getLatestDestinations());
                }
            }

            @Override
            public void onPlaceDetails(com.pelvedor.swiftryde.models.PlacesAutoCompleteResponse.Location location) {
                // The address comes from the field text, which holds the clicked suggestion's
                // description, and the coordinates come from the place details.
                savedPlacesModel.setAddress(placeET.getText().toString().trim());
                savedPlacesModel.setLat(location.getLat());
                savedPlacesModel.setLng(location.getLng());
                if (savedPlacesModel.getType() == 0 || savedPlacesModel.getType() == 1) {
                    // Types 0 and 1 finish with a result only when the model already has a
                    // non-empty name; otherwise the activity stays open holding the updated model.
                    if (!savedPlacesModel.getName().isEmpty()) {
                        Intent intent = new Intent();
                        intent.putExtra("DATA", savedPlacesModel);
                        setResult(AddPlaceNameActivity.Companion.getREQUEST_CODE(), intent);
                        AddPlaceActivity.this.finish();
                    }
                } else if (savedPlacesModel.getType() == 2) {
                    Intent intent = new Intent(getApplicationContext(), AddPlaceNameActivity.class);
                    intent.putExtra("DATA", savedPlacesModel);
                    startActivity(intent);
                }
            }
        });

        adapter.setClickCallback(new PlacesAdapter.ClickCallback() {
            @Override
            public void onClick(PlaceAutocompleteCustom item) {
                // Clearing isTyping stops the following setText from requesting predictions for
                // the chosen description. The place details then arrive in onPlaceDetails.
                isTyping = false;
                placeET.setText(item.description);
                placesHelper.getPlaceById(item.placeId.toString());
            }

        });
    }

}
