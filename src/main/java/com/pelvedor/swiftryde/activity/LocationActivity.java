/*
 * Lets a rider pick a pickup and a drop-off point in three ways: typing with place predictions,
 * tapping saved home, work or other places, or panning the map, whose centre is reverse-geocoded.
 * Almost every handler decides which end it is setting by checking whether pickup_et or dropof_et
 * has focus. Each chosen coordinate and address is written into the shared sessionController. Once
 * both addresses are non-empty, performDoneBtn resets the waypoints to start and end and requests
 * fares, and the fare reply opens SearchResultActivity. EventBus subscribers only receive while
 * the activity is between onResume and onPause; family members and payment cards are fetched at
 * start-up to fill the member picker and the default payment method.
 */
package com.pelvedor.swiftryde.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvedor.swiftryde.AppController;
import com.pelvedor.swiftryde.R;
import com.pelvedor.swiftryde.adapter.FamilyMemberAdapter;
import com.pelvedor.swiftryde.adapter.ListViewAdapter;
import com.pelvedor.swiftryde.adapter.PlacesAdapter;
import com.pelvedor.swiftryde.base.BaseActivity;
import com.pelvedor.swiftryde.db.AppDatabase;
import com.pelvedor.swiftryde.helpers.PlacesHelper;
import com.pelvedor.swiftryde.models.CardResponse;
import com.pelvedor.swiftryde.models.ErrorModel;
import com.pelvedor.swiftryde.models.FamilyMemberModel;
import com.pelvedor.swiftryde.models.FamilyMemberResponse;
import com.pelvedor.swiftryde.models.GetCarFaresResponse;
import com.pelvedor.swiftryde.models.PlaceAutocompleteCustom;
import com.pelvedor.swiftryde.models.PlacesAutoCompleteResponse;
import com.pelvedor.swiftryde.models.PlacesAutoCompleteResponse.Prediction;
import com.pelvedor.swiftryde.models.SavedPlacesModel;
import com.pelvedor.swiftryde.utils.Utils;
import com.bumptech.glide.Glide;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so map setup can wait for the asynchronous map, and
 * LocationListener so loadLocation can register this activity for live updates when no cached fix
 * exists.
 */
public class LocationActivity extends BaseActivity implements OnMapReadyCallback, LocationListener {

    /**
     * The saved-places chooser is also started with the literal request code 1, which equals this
     * value, so its result goes through the same branch of onActivityResult as AddPlaceActivity.
     */
    public static final int REQUEST_CODE_ADD_PLACE = 1;

    private String TAG = LocationActivity.class.getName();

    /**
     * Passed to requestPermissions and compared in onRequestPermissionsResult, so both places must
     * keep the same value.
     */
    private int permissionCode = 200;
    private GoogleMap mGoogleMap;
    private LocationManager locationManager;
    private LinearLayout setOnMapLL, homeLL, workLL, savedLL;
    private TextView home_tv, work_tv;
    private Spinner forSpinner;
    /**
     * Set by the camera-move listener only while the sheet is collapsed or hidden, then cleared by
     * the idle listener after one geocode. Camera moves made with the sheet expanded, such as the
     * animation in adjustToLocation, therefore do not overwrite the fields.
     */
    private boolean cameraMove = false;
    private MapFragment mapFragment;
    private BottomSheetBehavior sheetBehavior;
    private ImageView add_waypoints_iv;
    private Button doneBtn;
    private RecyclerView listView;

    private PlacesHelper placesHelper;
    private EditText pickup_et, dropof_et;
    private List<AutoCompleteTextView> autoCompleteTextViewList;
    /**
     * Replaced wholesale by the server list in onGetData(FamilyMemberResponse);
     * chooseFamilyMemberDialog then inserts the rider's own "me" entry at index 0.
     */
    private ArrayList<FamilyMemberModel> familyMemberModels = new ArrayList<>();

    AlertDialog.Builder builder;
    FamilyMemberAdapter adapter;
    Dialog dialog;
    RelativeLayout choose_family_rl;
    ImageView img;
    RelativeLayout loading_bar;
    TextView name;
    private Context context;
    private ListViewAdapter latestDestinationAdapter;

    private boolean isAutoComplete = false;
    /**
     * Gates prediction requests in both text watchers. It starts false, so the first text change
     * (for example the pickup text set in onMapReady) triggers no search. A suggestion click
     * clears it before writing text, and each afterTextChanged sets it back to true.
     */
    public boolean isTyping = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        initUI();
    }

    /**
     * Binds views, registers listeners, starts the asynchronous map load and fires the
     * family-member and payment-card requests. doneBtn is looked up further down than the sheet
     * callback that uses it, so the sheet must not change state before this method finishes.
     */
    private void initUI() {
        context = this;
        listView = findViewById(R.id.list_view);

        placesHelper = PlacesHelper.getInstance(this);
        autoCompleteTextViewList = new ArrayList<>();

        sessionController.setStartAddress(sessionController.getStartAddress());

        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // The map is not usable yet; everything that needs mGoogleMap (location, camera listeners,
        // style) runs in onMapReady once this call completes.
        mapFragment.getMapAsync(this);

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        setOnMapLL = findViewById(R.id.map_ll);
        homeLL = findViewById(R.id.home_ll);
        workLL = findViewById(R.id.work_ll);
        savedLL = findViewById(R.id.saved_ll);

        home_tv = findViewById(R.id.home_tv);
        work_tv = findViewById(R.id.work_tv);

        forSpinner = findViewById(R.id.for_spinner);

        add_waypoints_iv = findViewById(R.id.add_waypoints_iv);

        loading_bar = findViewById(R.id.loading_bar);
        choose_family_rl = findViewById(R.id.choose_family_rl);
        img = findViewById(R.id.caf_img);
        name = findViewById(R.id.caf_name);

        pickup_et = findViewById(R.id.pickup_et);
        dropof_et = findViewById(R.id.dropof_et);
        setupAutoComplete();

        getFamilyMembers();
        getPaymentMethods();
        // Builds the member dialog right away from the empty list plus the "me" entry, so the
        // click on choose_family_rl always has a dialog to show; it is rebuilt when the server
        // list arrives.
        chooseFamilyMemberDialog();
        choose_family_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.show();
            }
        });

        final LinearLayout layoutBottomSheet = findViewById(R.id.bottom_sheet_ll);
        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        // The initial state is set before the callback is attached, so this first expansion does
        // not run onStateChanged.
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Collapsed means the rider is choosing on the map: suggestions are hidden and the
                // done button takes their place. Expanded reverses this and moves the cursor to
                // the end of whichever field is focused.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    listView.setVisibility(View.GONE);
                    doneBtn.setVisibility(View.VISIBLE);
                    pickup_et.setFocusable(true);
                    dropof_et.setFocusable(true);
                }
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    listView.setVisibility(View.VISIBLE);
                    doneBtn.setVisibility(View.GONE);
                    pickup_et.setFocusable(true);
                    dropof_et.setFocusable(true);
                    if (pickup_et.hasFocus()) {
                        pickup_et.setSelection(pickup_et.getText().toString().length());
                    } else {
                        dropof_et.setSelection(dropof_et.getText().toString().length());
                    }
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                sheetBehavior.setHideable(true);
                // While dragging, the done button shows once the sheet is within a tenth of its
                // travel from the bottom, without waiting for the collapsed state to settle.
                if (slideOffset < .1) {
                    doneBtn.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    pickup_et.setFocusable(true);
                    dropof_et.setFocusable(true);
                }
            }
        });

        // Returns false so the EditText still handles the touch itself (focus, cursor placement);
        // on finger-up the sheet expands and the cursor is moved to the end of the text.
        pickup_et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    openSheet();
                    pickup_et.setFocusable(true);
                    pickup_et.setSelection(pickup_et.getText().toString().length());
                }

                return false;
            }
        });

        dropof_et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    openSheet();
                    dropof_et.setFocusable(true);
                    dropof_et.setSelection(dropof_et.getText().toString().length());
                }

                return false;
            }
        });

        add_waypoints_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), AddCustomOptionsActivity.class));
            }
        });

        doneBtn = findViewById(R.id.done_pickup_btn);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Utils.hideKeyBoard(LocationActivity.this);
                // Passing true shows error dialogs for a missing end. Automatic calls after a
                // selection pass false and stay silent.
                performDoneBtn(true);
            }
        });

        setOnMapLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideKeyBoard(LocationActivity.this);
                // Hideable must be enabled before STATE_HIDDEN is accepted. The sheet is then
                // collapsed at once, leaving only the done button, so that panning the map drives
                // the focused field.
                sheetBehavior.setHideable(true);
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        homeLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 0 is home and type 1 is work (see saveRawFavItems). If the first stored row
                // has an empty address it is the unfilled placeholder, and AddPlaceActivity opens
                // to complete it. Otherwise the last row, which is the most recently inserted one,
                // is used as the selection. setHomeWorkValue in onResume seeds the placeholders,
                // so the list is normally non-empty by the time this runs.
                List<SavedPlacesModel> savedPlaces = AppDatabase.getDatabase(getApplicationContext()).savedPlacesDao().getSavedPlaces(0,sessionController.getRiderModel().getId());
                if (savedPlaces.size() > 0 && savedPlaces.get(0).getAddress().isEmpty()){
                    SavedPlacesModel savedPlacesModel = AppDatabase.getDatabase(getApplicationContext()).savedPlacesDao().getSavedPlaces(0,sessionController.getRiderModel().getId()).get(0);
                    Intent intent = new Intent(getApplicationContext(),AddPlaceActivity.class);
                    intent.putExtra("DATA", savedPlacesModel);
                    startActivityForResult(intent, REQUEST_CODE_ADD_PLACE);
                }else {
                    setDestination(savedPlaces.get(savedPlaces.size() - 1));
                }
            }
        });

        workLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<SavedPlacesModel> savedPlaces = AppDatabase.getDatabase(getApplicationContext()).savedPlacesDao().getSavedPlaces(1,sessionController.getRiderModel().getId());
                if (savedPlaces.size() > 0 && savedPlaces.get(0).getAddress().isEmpty()){
                    SavedPlacesModel savedPlacesModel = AppDatabase.getDatabase(getApplicationContext()).savedPlacesDao().getSavedPlaces(1,sessionController.getRiderModel().getId()).get(0);
                    Intent intent = new Intent(getApplicationContext(),AddPlaceActivity.class);
                    intent.putExtra("DATA", savedPlacesModel);
                    startActivityForResult(intent, REQUEST_CODE_ADD_PLACE);
                }else {
                    setDestination(savedPlaces.get(savedPlaces.size() - 1));
                }
            }
        });

        savedLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), ChooseSavedPlaceActivity.class);
                // The request code 1 here is REQUEST_CODE_ADD_PLACE, so a place returned from the
                // chooser is inserted and applied by onActivityResult; type 2 places become the
                // destination there.
                startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * Mirrors the expanded branch of the sheet callback, so the list and button are correct even
     * before the state-change callback fires.
     */
    private void openSheet() {
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        listView.setVisibility(View.VISIBLE);
        doneBtn.setVisibility(View.GONE);
        pickup_et.setFocusable(true);
        dropof_et.setFocusable(true);
    }

    /**
     * Reverse-geocodes with a synchronous Geocoder call on the calling thread, asking for a single
     * result and joining up to its first four address lines with commas. For example, lines "12
     * Main St" and "Springfield" with no third line give "12 Main St,Springfield". The text goes
     * into the focused field and its session address and coordinates. On IOException, or if
     * neither field has focus, nothing changes.
     */
    private void getLocationAddress(LatLng latLng) {
        if (latLng != null) {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            List<Address> addressList = new ArrayList<>();
            try {
                addressList = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (addressList != null && addressList.size() > 0) {
                String add1 = addressList.get(0).getAddressLine(0);
                // getAddressLine returns null for an index past the address's last line, which is
                // why each later line is only appended when non-null.
                String add2 = addressList.get(0).getAddressLine(1);
                String add3 = addressList.get(0).getAddressLine(2);
                String add4 = addressList.get(0).getAddressLine(3);

                String address = "";

                if (add1 == null)
                    add1 = address;

                address = add1;

                if (add2 != null)
                    address = add1 + "," + add2;

                if (add3 != null)
                    address = address + "," + add3;

                if (add4 != null)
                    address = address + "," + add4;

                if (address != null) {
                    if (pickup_et.hasFocus()) {
                        pickup_et.setText(address);
                        sessionController.setStartLatLng(latLng);
                        sessionController.setStartAddress(pickup_et.getText().toString());
                    } else if (dropof_et.hasFocus()) {
                        dropof_et.setText(address);
                        sessionController.setEndLatLng(latLng);
                        sessionController.setEndAddress(dropof_et.getText().toString());
                    }
                }
            }
        }
    }

    /**
     * Focus moves to drop-off only after 500 ms. The loadLocation call below runs before that, so
     * a cached fix is applied to whichever field had focus at that moment.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        setLocationButton();

        pickup_et.setText(sessionController.getStartAddress());

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dropof_et.requestFocus();
                if (sessionController.getLatestDestinations()!=null&&sessionController.getLatestDestinations().size() > 0){
                    setLatestDestinations();
                }
            }
        }, 500);

        LatLngBounds curScreen = mGoogleMap.getProjection().getVisibleRegion().latLngBounds;

        try {
            // setMapStyle returns false when the JSON parses but is rejected; a missing raw
            // resource throws instead. Both cases are only logged, and the default style is kept.
            boolean success = googleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(this, R.raw.style_json));

            if (!success) {
                Log.e(TAG, "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "Can't find style. Error: ", e);
        }

        loadLocation();

        mGoogleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                // Reacts only when the sheet is collapsed or hidden, that is, when the rider is
                // picking on the map. It shows the loading text in the focused field and hides the
                // sheet entirely for the rest of the drag.
                if (sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED || sheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                    listView.setVisibility(View.GONE);
                    cameraMove = true;

                    if (pickup_et.hasFocus()) {
                        pickup_et.setText(R.string.loading);
                    } else if (dropof_et.hasFocus()) {
                        dropof_et.setText(R.string.loading);
                    }
                    sheetBehavior.setHideable(true);
                    sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
            }
        });

        mGoogleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // Geocodes the camera target once per drag; without the cameraMove check, every
                // programmatic camera stop would overwrite the focused field.
                if (cameraMove) {
                    LatLng midLatLng = mGoogleMap.getCameraPosition().target;
                    getLocationAddress(midLatLng);
                    cameraMove = false;
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == permissionCode) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]))
                        ActivityCompat.requestPermissions(this, new String[]{permissions[i]}, permissionCode);
                    Toast.makeText(this, R.string.location_is_required, Toast.LENGTH_SHORT).show();
                } else {
                    loadLocation();
                }
            }
        }
    }

    private void loadLocation() {
        // Proceeds when at least one of fine or coarse location is granted. For example, coarse
        // granted and fine denied makes the inner && false, so the map location layer is enabled.
        // Both permissions are requested only when both are missing.
        if (!(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {

            mGoogleMap.setMyLocationEnabled(true);

            // Among the last known fixes of the enabled providers, keeps the one with the smallest
            // accuracy radius. For example, fixes with 20 m and 65 m accuracy give the 20 m fix.
            // Providers with no cached fix are skipped.
            List<String> providers = locationManager.getProviders(true);
            Location bestLocation = null;
            for (String provider : providers) {
                Location l = locationManager.getLastKnownLocation(provider);

                if (l == null) {
                    continue;
                }

                if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = l;
                }
            }

            if (bestLocation != null) {
                adjustToLocation(bestLocation);
            } else {
                // With no cached fix, subscribes to the network and GPS providers for updates
                // every 1000 ms or 1 m. These arrive in onLocationChanged and are removed in
                // onDestroy.
                if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, this);
                }

                if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);
                }
            }
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, permissionCode);
        }
    }

    private void adjustToLocation(Location location) {
        // Zoom 15 centres on the fix. This animation runs while the sheet is normally expanded, so
        // the camera listeners do not treat it as a map pick.
        CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(location.getLatitude(), location.getLongitude())).zoom(15).build();
        mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

        if (pickup_et.hasFocus()) {
            sessionController.setStartLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
            latLng = sessionController.getStartLatLng();
        } else if (dropof_et.hasFocus()) {
            sessionController.setEndLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
            latLng = sessionController.getEndLatLng();
        }

        // latLng stays at the fix itself when neither field has focus, so the geocode still runs;
        // getLocationAddress then writes nothing.
        getLocationAddress(latLng);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Updates only the focused field's coordinates and refills the field with the session's
        // already stored address. The new fix is not reverse-geocoded and the camera does not
        // move.
        if (pickup_et.hasFocus()) {
            pickup_et.setText(sessionController.getStartAddress());
            pickup_et.setSelection(pickup_et.getText().toString().length());
            sessionController.setStartLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
        } else if (dropof_et.hasFocus()) {
            dropof_et.setText(sessionController.getEndAddress());
            sessionController.setEndLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Both provider events reload location, which may register for updates again if no cached
        // fix is available yet.
        loadLocation();
    }

    @Override
    public void onProviderDisabled(String provider) {
        loadLocation();
    }

    /**
     * Requires both the session address and the visible field text to be non-empty for each end.
     * Otherwise it returns, showing a dialog only when showErrors is true. The waypoints are then
     * rebuilt as exactly [start, end], discarding points that onPlaceDetails may have added,
     * before the fare request.
     */
    private void performDoneBtn(boolean showErrors) {
        if (sessionController.getStartAddress().isEmpty() || pickup_et.getText().toString().trim().isEmpty()) {
            if (showErrors)
                Utils.infoDialog(this, "", getString(R.string.please_select_pickup_location), false, false);
            return;
        }
        if (sessionController.getEndAddress().isEmpty() || dropof_et.getText().toString().trim().isEmpty()) {
            if (showErrors)
                Utils.infoDialog(this, "", getString(R.string.please_select_dropoff_location), false, false);
            return;
        }
        sessionController.getWayPoints().clear();
        sessionController.getWayPoints().add(sessionController.getStartLatLng());
        sessionController.getWayPoints().add(sessionController.getEndLatLng());
        getCarfares();
    }

    private void getCarfares() {
        HashMap<String, String> params = new HashMap<>();
        params.put("rider_id", String.valueOf(sessionController.getRiderModel().getId()));
        // Sends the waypoints as the JSON array built by getWayPointsJSON; the reply type passed
        // below is the one handled by onGetData(GetCarFaresResponse).
        params.put("waypoints", getWayPointsJSON());

        networkController.initRequest(this, "getCarFares", 1, params, GetCarFaresResponse.class, true, loading_bar, true, false, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the listener registered in loadLocation and clears the shared route state, so the
        // next opening of this screen does not inherit the old waypoints or addresses.
        locationManager.removeUpdates(this);
        sessionController.getWayPoints().clear();
        sessionController.setStartAddress("");
        sessionController.setEndAddress("");
    }

    @Subscribe
    public void onGetData(GetCarFaresResponse response) {
        loading_bar.setVisibility(View.GONE);
        sessionController.getWayPoints().clear();
        sessionController.getWayPoints().add(sessionController.getStartLatLng());
        sessionController.getWayPoints().add(sessionController.getEndLatLng());
        sessionController.setStartAddress(pickup_et.getText().toString());
        sessionController.setEndAddress(dropof_et.getText().toString());
        AppController.getInstance().cancelPendingRequests("getFamilyMembers");
        AppController.getInstance().cancelPendingRequests("getCarFares");
        if (sessionController.getWayPoints().size() >= 2) {
            startActivity(new Intent(this, SearchResultActivity.class));
        } else {
            Toast.makeText(this, "Having some problem to get your request.\nPlease try again to confirm", Toast.LENGTH_SHORT).show();
        }
    }

    private void setHomeWorkValue() {
        // Runs on every resume and after each returned place. If either list is empty, both
        // placeholders are inserted, so a missing work row also adds another home row.
        List<SavedPlacesModel> savedPlacesModels = AppDatabase.getDatabase(getApplicationContext()).savedPlacesDao().getSavedPlaces(0,sessionController.getRiderModel().getId());
        List<SavedPlacesModel> savedWorkPlacesModels = AppDatabase.getDatabase(getApplicationContext()).savedPlacesDao().getSavedPlaces(1,sessionController.getRiderModel().getId());
        if (savedPlacesModels.size() == 0 || savedWorkPlacesModels.size() == 0){
            saveRawFavItems();
        }else {
            // The first row decides whether the place is set, but the label shows the last row,
            // matching the home and work click handlers. A lone placeholder leaves the layout's
            // default text.
            if (!savedPlacesModels.get(0).getAddress().isEmpty())
                home_tv.setText(savedPlacesModels.get(savedPlacesModels.size() - 1).getAddress());

            if (!savedWorkPlacesModels.get(0).getAddress().isEmpty())
                work_tv.setText(savedWorkPlacesModels.get(savedWorkPlacesModels.size() - 1).getAddress());
        }
    }

    /**
     * Seeds one home row (type 0) and one work row (type 1) with empty addresses; the empty
     * address is what the click handlers read as "not set yet".
     */
    private void saveRawFavItems() {
        SavedPlacesModel savedPlacesModel = new SavedPlacesModel();
        savedPlacesModel.setName(getString(R.string.home));
        savedPlacesModel.setAddress("");
        savedPlacesModel.setType(0);
        savedPlacesModel.setRiderId(sessionController.getRiderModel().getId());
        AppDatabase.getDatabase(this).savedPlacesDao().insert(savedPlacesModel);

        SavedPlacesModel savedWorkPlacesModel = new SavedPlacesModel();
        savedWorkPlacesModel.setName(getString(R.string.work));
        savedWorkPlacesModel.setAddress("");
        savedWorkPlacesModel.setType(1);
        savedWorkPlacesModel.setRiderId(sessionController.getRiderModel().getId());
        AppDatabase.getDatabase(this).savedPlacesDao().insert(savedWorkPlacesModel);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppController.mInstance.setCurrentActivity(this);
        setHomeWorkValue();
        // Registering here and unregistering in onPause pairs the two calls. Replies delivered
        // while another activity is in front are not seen by these subscribers.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onError(ErrorModel errorModel) {
        loading_bar.setVisibility(View.GONE);
        // Only errors with code 0 are shown here; other codes just hide the loading bar.
        if (errorModel.getCode() == 0) {
            Utils.infoDialog(this, "", errorModel.getMessage(), false, false);
        }
    }

    @Subscribe
    public void onGetData(FamilyMemberResponse response) {
        loading_bar.setVisibility(View.GONE);
        // Replaces the list and rebuilds the dialog. The rebuild resets the header to the rider's
        // own photo and "me", and puts the "me" entry back at index 0.
        familyMemberModels = response.getMembers();
        chooseFamilyMemberDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked; any result that carries an intent is treated as a place. The
        // place is inserted as a new row, so it becomes the last row that the home and work
        // handlers read.
        if (requestCode == REQUEST_CODE_ADD_PLACE && data != null) {
            SavedPlacesModel savedPlacesModel = data.getParcelableExtra("DATA");
            savedPlacesModel.setRiderId(sessionController.getRiderModel().getId());
            AppDatabase.getDatabase(getApplicationContext()).savedPlacesDao().insert(savedPlacesModel);
            switch (savedPlacesModel.getType()) {
                case 0:
                    home_tv.setText(savedPlacesModel.getAddress());
                    break;
                case 1:
                    work_tv.setText(savedPlacesModel.getAddress());
                    break;
                case 2:
                    setDestination(savedPlacesModel);
                    break;
            }
            setHomeWorkValue();
        }
    }

    /**
     * Fills the focused end from the saved place. The silent performDoneBtn call requests fares
     * straight away once both ends are present.
     */
    private void setDestination(SavedPlacesModel savedPlacesModel) {
        if (pickup_et.hasFocus()) {
            pickup_et.setText(savedPlacesModel.getAddress());
            sessionController.setStartLatLng(new LatLng(savedPlacesModel.getLat(), savedPlacesModel.getLng()));
            sessionController.setStartAddress(savedPlacesModel.getAddress());
        } else if (dropof_et.hasFocus()) {
            dropof_et.setText(savedPlacesModel.getAddress());
            sessionController.setEndLatLng(new LatLng(savedPlacesModel.getLat(), savedPlacesModel.getLng()));
            sessionController.setEndAddress(savedPlacesModel.getAddress());
        }
        performDoneBtn(false);
    }

    @Override
    public void onBackPressed() {
        // Clears any family member chosen in this screen and finishes without calling the
        // superclass.
        sessionController.setSelectFamilyMember(new FamilyMemberModel());
        finish();
    }

    /**
     * Serialises each waypoint as an object. For example, two points give
     * [{"latitude":1.5,"longitude":2.5},{"latitude":3.0,"longitude":4.0}]. JSONObject.put rejects
     * NaN or infinite doubles; in that case the partly filled object is still appended.
     */
    private String getWayPointsJSON() {
        ArrayList<LatLng> wayPoints = sessionController.getWayPoints();
        JSONArray array = new JSONArray();
        for (int i = 0; i < wayPoints.size(); i++) {
            JSONObject latLng = new JSONObject();
            try {
                latLng.put("latitude", wayPoints.get(i).latitude);
                latLng.put("longitude", wayPoints.get(i).longitude);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(latLng);
        }
        return array.toString();
    }

    private void getFamilyMembers() {
        HashMap<String, String> params = new HashMap<>();
        params.put("rider_id", String.valueOf(sessionController.getRiderModel().getId()));

        networkController.initRequest(this, "getFamilyMembers", 1, params, FamilyMemberResponse.class, true, loading_bar, false, false, true);
    }

    private void getPaymentMethods() {
        HashMap<String, String> params = new HashMap<>();
        // This endpoint takes the rider id under the key user_id rather than rider_id.
        params.put("user_id", String.valueOf(sessionController.getRiderModel().getId()));

        networkController.initRequest(this, "getPaymentMethods", 1, params, CardResponse.class, false, loading_bar, false, false, true);
    }

    @Subscribe
    public void OnCardResponse(CardResponse response) {
        this.loading_bar.setVisibility(View.GONE);
        int i = 0;
        while (i < response.getCards().size()) {
            if (response.getCards().get(i).is_default().intValue() == 1) {
                sessionController.setPaymentMethodsModel(response.getCards().get(i));
                return;
            }
            i++;
        }
    }

    /**
     * Prepends a fresh "me" entry with family_rider_id 0 on every call. The list must be freshly
     * replaced before each rebuild, as onGetData(FamilyMemberResponse) does, or the entry would
     * appear twice.
     */
    public void chooseFamilyMemberDialog() {
        Glide.with(context).load(sessionController.getRiderModel().getImage()).into(img);
        img.setVisibility(View.VISIBLE);
        name.setText(getString(R.string.me));

        FamilyMemberModel self=new FamilyMemberModel();
        self.setMember_name(getString(R.string.me));
        self.setFamily_rider_id(Long.parseLong("0"));
        self.setSelected(true);
        familyMemberModels.add(0, self);


        builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);

        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_family_members, null);
        builder.setView(dialogView);
        dialog = builder.create();

        LinearLayout chooseOrther = dialogView.findViewById(R.id.choose_other_ll);

        final RecyclerView membersList = dialogView.findViewById(R.id.members_list);
        membersList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        membersList.setLayoutManager(new LinearLayoutManager(context));
        adapter = new FamilyMemberAdapter(this, new FamilyMemberAdapter.ClickListener() {
            @Override
            public void onRootClick(int pos) {
                // Index 0 is always the "me" entry, so only it shows the rider's photo; family
                // members show the name alone.
                if (pos==0){
                    Glide.with(context).load(sessionController.getRiderModel().getImage()).into(img);
                    img.setVisibility(View.VISIBLE);

                }
                else{
                    img.setVisibility(View.GONE);
                }
                name.setText(familyMemberModels.get(pos).getMember_name());
                sessionController.setSelectFamilyMember(familyMemberModels.get(pos));
                // Single selection: every entry is cleared before the tapped one is marked, and
                // the adapter redraws the whole list.
                for (int i = 0; i < familyMemberModels.size(); i++) {
                    familyMemberModels.get(i).setSelected(false);
                }
                familyMemberModels.get(pos).setSelected(true);
                adapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        membersList.setAdapter(adapter);
        adapter.setData(familyMemberModels);

        // The count includes the "me" entry, so exactly four family members hide the option to add
        // another.
        if (familyMemberModels.size() == 5)
            chooseOrther.setVisibility(View.GONE);

        chooseOrther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                startActivity(new Intent(getApplicationContext(), InviteFamilyIntroActivity.class));
            }
        });
    }

    private void setLatestDestinations() {
    }

    /**
     * A local PlacesAdapter, separate from the family-member adapter field, drives the suggestion
     * list. Typing calls predictPlaces, which fills the list through onResults. A tapped
     * suggestion calls getPlaceById, which returns through onPlaceDetails and ends in the silent
     * performDoneBtn.
     */
    private void setupAutoComplete() {
        PlacesAdapter adapter = new PlacesAdapter();
        pickup_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (isTyping) {
                    // On text change, kick-off predictive search
                    placesHelper.predictPlaces(pickup_et.getText().toString().trim());
                }
                isTyping = true;
            }
        });

        dropof_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (isTyping) {
                    // On text change, kick-off predictive search
                    placesHelper.predictPlaces(dropof_et.getText().toString().trim());
                }
                isTyping = true;
                // With two or fewer trimmed characters in drop-off, the list shows recent
                // destinations instead. Any exception while reading them, such as a null list,
                // leaves the list empty.
                if (dropof_et.getText().toString().trim().length() <= 2) {
                    try {
                        if (!sessionController.getLatestDestinations().isEmpty()) {
                            adapter.setData(sessionController.getLatestDestinations());
                        } else {
                            adapter.setData(new ArrayList<>());
                        }
                    } catch (Exception e) {
                        adapter.setData(new ArrayList<>());
                    }
                }
            }


        });

        if (sessionController.getLatestDestinations() != null)
            adapter.setData(sessionController.getLatestDestinations());

        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(adapter);

        placesHelper.setPredictionCallback(new PlacesHelper.PredictionCallback() {
            @Override
            public void onResults(List<Prediction> results) {
                ArrayList<PlaceAutocompleteCustom> list = new ArrayList<>();
                for (int i = 0; i < results.size(); i++) {
                    list.add(new PlaceAutocompleteCustom(
                            results.get(i).getPlaceId(),
                            results.get(i).getDescription(),
                            PlaceAutocompleteCustom.Type.SUGGESTION_ADDRESS
                    ));
                }

                // An empty prediction result falls back to recent destinations if there are any;
                // otherwise the previous suggestions stay on screen.
                if (!list.isEmpty()) {
                    adapter.setData(list);
                } else {
                    if (!sessionController.getLatestDestinations().isEmpty()) {
                        adapter.setData(sessionController.getLatestDestinations());
                    }
                }
            }

            @Override
            public void onPlaceDetails(PlacesAutoCompleteResponse.Location location) {
                // Pickup coordinates are inserted at the front of the waypoints and drop-off
                // coordinates are appended. performDoneBtn then resets the list to [start, end]
                // once both ends are set.
                if (pickup_et.hasFocus()) {
                    sessionController.setStartLatLng(new LatLng(location.getLat(), location.getLng()));
                    sessionController.setStartAddress(pickup_et.getText().toString().trim());
                    sessionController.getWayPoints().add(0, new LatLng(location.getLat(), location.getLng()));
                } else if (dropof_et.hasFocus()) {
                    sessionController.setEndLatLng(new LatLng(location.getLat(), location.getLng()));
                    sessionController.setEndAddress(dropof_et.getText().toString().trim());
                    sessionController.getWayPoints().add(new LatLng(location.getLat(), location.getLng()));
                }
                performDoneBtn(false);
            }
        });

        adapter.setClickCallback(new PlacesAdapter.ClickCallback() {
            @Override
            public void onClick(PlaceAutocompleteCustom place) {
                // Cleared before setText, so the programmatic text does not start a new
                // prediction; afterTextChanged re-enables it for the next keystroke.
                isTyping = false;
                // History entries already carry coordinates and always fill the drop-off end,
                // whichever field has focus. Suggestions carry only a place id and need the
                // details lookup to get coordinates.
                if (place.type == PlaceAutocompleteCustom.Type.HISTORY_ADDRESS) {
                    dropof_et.setText(place.description);
                    sessionController.setEndLatLng(place.latLng);
                    sessionController.setEndAddress(dropof_et.getText().toString());
                    performDoneBtn(false);
                } else {
                    if (pickup_et.hasFocus()) {
                        pickup_et.setText(place.description);
                        placesHelper.getPlaceById(place.placeId.toString());
                    } else if (dropof_et.hasFocus()) {
                        dropof_et.setText(place.description);
                        placesHelper.getPlaceById(place.placeId.toString());
                    }
                }
            }
        });
    }
}
