/*
 * Runs the rider's home screen: a map showing the rider's position and nearby cars, a navigation
 * drawer, and a bottom sheet with promotion offers and an unrated-driver card. Requests go out
 * through networkController, and their replies arrive as EventBus events handled by the @Subscribe
 * methods, which are registered only between onResume and onPause. Location comes from
 * LocationManager last-known fixes and from the fused provider, and each fix is written into
 * sessionController as the start point and as waypoint 0. Once the map is ready, a Handler polls
 * nearby cars and ride info every five seconds until onPause. A ride-info reply can move the rider
 * on to ArrivingNowActivity or TripStartedActivity.
 */
package com.pelvedor.swiftryde.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvedor.swiftryde.AppController;
import com.pelvedor.swiftryde.R;
import com.pelvedor.swiftryde.adapter.AppLanguageAdapter;
import com.pelvedor.swiftryde.adapter.OfferMessageAdapter;
import com.pelvedor.swiftryde.adapter.SideMenuAdapter;
import com.pelvedor.swiftryde.base.BaseActivity;
import com.pelvedor.swiftryde.db.AppDatabase;
import com.pelvedor.swiftryde.listeners.ScheduleListener;
import com.pelvedor.swiftryde.models.ArrivingNowResponse;
import com.pelvedor.swiftryde.models.AvailPromotionResponse;
import com.pelvedor.swiftryde.models.ErrorModel;
import com.pelvedor.swiftryde.models.LanguageModel;
import com.pelvedor.swiftryde.models.LanguagesResponse;
import com.pelvedor.swiftryde.models.LogoutModel;
import com.pelvedor.swiftryde.models.ProfileModel;
import com.pelvedor.swiftryde.models.ProfileResponse;
import com.pelvedor.swiftryde.models.PromotionsModel;
import com.pelvedor.swiftryde.models.PromotionsResponse;
import com.pelvedor.swiftryde.models.RiderModel;
import com.pelvedor.swiftryde.models.SideMenuModel;
import com.pelvedor.swiftryde.models.UnratedDriverModel;
import com.pelvedor.swiftryde.models.VehicleModel;
import com.pelvedor.swiftryde.models.VehicleResponse;
import com.pelvedor.swiftryde.preferences.MyPreference;
import com.pelvedor.swiftryde.services.SendTokenToServer;
import com.pelvedor.swiftryde.utils.Constants;
import com.pelvedor.swiftryde.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WhereToActivity extends BaseActivity implements OnMapReadyCallback, LocationListener {

    private static final String TAG = WhereToActivity.class.getSimpleName();
    /**
     * Request code passed to requestPermissions when fine location is missing, and matched again
     * in onRequestPermissionsResult.
     */
    private final int LocationCode = 200;
    private ImageView menuIV;
    private ImageView scheduleIV;
    private LinearLayout whereLL;
    /**
     * Last position applied by adjustToLocation from the fused provider; nearByCar sends these
     * values, so until that first fix they hold the default 0.0.
     */
    double currentLatitude, currentLongitude;
    private NavigationView navigationView;
    private LinearLayout profileLL;
    private TextView familyTV;
    private TextView nameTV;
    private TextView starsTv;
    private LinearLayout tempLayout;
    private CircleImageView profileIV;
    private LinearLayout legalLL;
    /**
     * The same list instance backs offerMessageAdapter, so the handlers clear and refill it in
     * place and then call notifyDataSetChanged instead of replacing it.
     */
    private ArrayList<PromotionsModel> offerMessageItems = new ArrayList<>();
    /**
     * Filled by the LanguagesResponse handler and read by the language dialog, whose item clicks
     * store the selection on the LanguageModel entries themselves.
     */
    private ArrayList<LanguageModel> langList = new ArrayList<>();
    private RecyclerView offerMessageRV;
    private OfferMessageAdapter offerMessageAdapter;
    /**
     * Background of the menu image; its alpha follows the bottom sheet's slide offset, so it fades
     * in as the offers are pulled up.
     */
    Drawable drawable;
    private ImageView backIV;
    private LinearLayout unratedDriverLL;
    private ImageView unratedDriverIV;
    private TextView driverNameTV;

    private MapFragment mapFragment;
    private LocationManager locationManager;
    private GoogleMap mGoogleMap;
    private AlertDialog.Builder builder;
    /**
     * Last GPS prompt built by showAlert; onResume checks it so a second prompt is not stacked,
     * and onProviderEnabled dismisses it.
     */
    private AlertDialog alert;
    private TextView totalFareTV;
    private BottomSheetBehavior sheetBehavior;
    private LinearLayout toolbar;
    private LinearLayout linkLL;
    private Context context;
    private AppLanguageAdapter adapter;
    private RelativeLayout loadingBar;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Drives the periodic polling started in getNearByCars; onPause removes every pending callback
     * on it, which ends the loop.
     */
    Handler getCarHandler = new Handler();
    /**
     * Poll interval in milliseconds: nearby cars and ride info are re-requested this often while
     * the loop runs.
     */
    int delay = 5000; //milliseconds
    /**
     * Holds the polling Runnable itself so each run can post itself again after the next delay.
     */
    Runnable runnable;

    private RecyclerView sideMenuRv;
    /**
     * The order of entries matters: the click handler in setSideMenu dispatches on positions, and
     * OnGetProfile writes the wallet balance to index 0, the Payment row.
     */
    ArrayList<SideMenuModel> listSideMenu;
    private SideMenuAdapter sideMenuAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_where_to);
        // Built before anything else so listSideMenu and sideMenuAdapter exist before a profile
        // reply tries to update the wallet row.
        setSideMenu();
        loadingBar = (RelativeLayout) findViewById(R.id.loading_bar_rl);
        Utils.getUser(this);
        // A rider id of zero means the session holds no signed-in rider, so the logout flow starts
        // right away.
        if (sessionController.getRiderModel().getId() == 0) {
            logoutCount = 5;
            logoutDialog();
        }
        startService(new Intent(WhereToActivity.this, SendTokenToServer.class));
        checkStatus(loadingBar);
        getPromotionMessages();
        getLanguages();
        // init must run before onClick, because the listeners are attached to views that init
        // looks up.
        init();
        onClick();
        // Created here so it is ready before onResume, which is the first caller of loadLocation
        // and uses it there.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
    }

    /**
     * App Language
     */
    private void getLanguages() {
        HashMap<String, String> params = new HashMap<>();
        // The reply lands in onResponse(LanguagesResponse), which refills langList for the
        // language dialog.
        networkController.initRequest(this, "getLanguages", 1, params,
                LanguagesResponse.class, false, loadingBar, false, false, true);
    }

    private void getPromotionMessages() {
        HashMap<String, String> params = new HashMap<>();
        // Sent only when the session has a rider with an id; otherwise no request goes out and the
        // offer list stays as it was.
        if (sessionController.getRiderModel() != null && sessionController.getRiderModel().getId() != null) {
            params.put("rider_id", String.valueOf(sessionController.getRiderModel().getId()));
            networkController.initRequest(this, "getPromotionMessages", 1, params,
                    PromotionsResponse.class, false, loadingBar, false, false, true);
        }
    }


    /**
     * Asks the user to enable notifications in the app settings.
     */
    private void showSettingDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.app_name));
        dialog.setMessage(getString(R.string.notification_require_msg));
        dialog.setCancelable(false);
        // Opens this app's system details page, where notifications can be switched on; because
        // the dialog is not cancelable, this button is its only way out.
        dialog.setPositiveButton(R.string.go_to_settings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                //Intent to app settings
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Initialize views and data variables
     */
    private void init() {
        context = this;

        TextView appVersionTV = (TextView) findViewById(R.id.app_version_tv);
        appVersionTV.setText("v1.0.0");

        tempLayout = (LinearLayout) findViewById(R.id.temp_ll);
        toolbar = (LinearLayout) findViewById(R.id.toolbar_ll);

        // Shown while the first ride-info request is in flight; the ArrivingNowResponse and error
        // handlers hide it again.
        loadingBar.setVisibility(View.VISIBLE);
        getRideInfo();

        menuIV = (ImageView) findViewById(R.id.menu_iv);
        scheduleIV = (ImageView) findViewById(R.id.schedule_iv);
        whereLL = (LinearLayout) findViewById(R.id.where_ll);
        navigationView = (NavigationView) findViewById(R.id.design_navigation_view);
        profileLL = (LinearLayout) navigationView.findViewById(R.id.profile_ll);
        familyTV = (TextView) navigationView.findViewById(R.id.family_tv);
        nameTV = (TextView) navigationView.findViewById(R.id.name_tv);
        starsTv = (TextView) navigationView.findViewById(R.id.stars_tv);
        profileIV = (CircleImageView) navigationView.findViewById(R.id.profile_iv);
        legalLL = (LinearLayout) findViewById(R.id.legal_ll);
        offerMessageRV = (RecyclerView) findViewById(R.id.offer_message_rv);
        backIV = (ImageView) findViewById(R.id.back_iv);
        unratedDriverLL = (LinearLayout) findViewById(R.id.unrated_driver_ll);
        unratedDriverIV = (ImageView) findViewById(R.id.unrated_driver_iv);
        driverNameTV = (TextView) findViewById(R.id.driver_name_tv);
        totalFareTV = (TextView) findViewById(R.id.total_fare_tv);
        linkLL = (LinearLayout) findViewById(R.id.link_ll);

        // The toolbar and menu background start fully transparent and become visible only as the
        // offers sheet is slid up.
        toolbar.setAlpha(0);

        ImageView menuImageView = (ImageView) findViewById(R.id.menu_image_view);
        drawable = menuImageView.getBackground();
        drawable.setAlpha(0);

        setupOfferMessages();
    }

    private void setupOfferMessages() {

        // tempLayout is the bottom sheet that holds the offers list; setupUnratedDriver later
        // changes its peek height depending on what the sheet has to show.
        sheetBehavior = BottomSheetBehavior.from(tempLayout);
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {

                switch (newState) {

                    case BottomSheetBehavior.STATE_HIDDEN:

                        break;

                    // With no offers, an expansion is undone at once and the peek height drops to
                    // 100 dp, so an empty sheet never stays open.
                    case BottomSheetBehavior.STATE_EXPANDED:
                        sheetBehavior.setPeekHeight(convertDpToPixel(100));
                        if (offerMessageItems.size() == 0) {
                            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        }
                        break;

                    case BottomSheetBehavior.STATE_COLLAPSED:

                        break;

                    // Dragging an empty sheet is cancelled the same way, forcing it back to
                    // collapsed at a 100 dp peek.
                    case BottomSheetBehavior.STATE_DRAGGING:

                        if (offerMessageItems.size() == 0) {
                            sheetBehavior.setPeekHeight(convertDpToPixel(100));
                            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        }

                        break;

                    case BottomSheetBehavior.STATE_SETTLING:

                        break;
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

                // With no offers, any slide snaps the sheet back to collapsed instead of fading
                // the toolbar in.
                if (offerMessageItems.size() == 0) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else {

                    // The toolbar is gone below 20 percent of the slide and shown from there up,
                    // while its alpha follows the offset directly.
                    if (slideOffset < 0.2) {
                        toolbar.setVisibility(View.GONE);

                    } else {
                        toolbar.setVisibility(View.VISIBLE);
                    }

                    toolbar.setAlpha(slideOffset);

                    // The offset is mapped to 0 to 255, and only values under 200 are applied. For
                    // example, 0.5 gives 127 and is set, while 0.9 gives 229 and is skipped, so
                    // the drawable keeps the last value below 200.
                    int alpha = (int) (255 * slideOffset);
                    if (alpha < 200) {
                        drawable.setAlpha(alpha);
                    }
                }

            }
        });

        // Default 140 dp peek until the first promotions reply; setupUnratedDriver then sets it to
        // 0, 140 or 160 dp.
        sheetBehavior.setPeekHeight(convertDpToPixel(140));

        offerMessageAdapter = new OfferMessageAdapter(WhereToActivity.this, offerMessageItems, new OfferMessageAdapter.ClickListener() {
            @Override
            public void onRootClick(int position) {

                // Button type 0 avails the promotion on the server; any other type opens the
                // item's button URL in WebActivity.
                if (offerMessageItems.get(position).getButton_type() == 0) {
                    availPromotion(position);
                } else {
                    Intent intent = new Intent(getApplicationContext(), WebActivity.class);
                    intent.putExtra("URL", offerMessageItems.get(position).getButton_url());
                    startActivity(intent);
                }

            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        offerMessageRV.setLayoutManager(layoutManager);
        offerMessageRV.setAdapter(offerMessageAdapter);

    }

    private void getRideInfo() {

        HashMap<String, String> params = new HashMap<>();
        // The reply goes to OnGetData(ArrivingNowResponse), which may leave this screen when the
        // booking details call for it; this same request also runs in every polling cycle.
        params.put("rider_id", String.valueOf(sessionController.getRiderModel().getId()));

        networkController.initRequest(this, "getRideInfo", 1, params,
                ArrivingNowResponse.class, false, loadingBar, false, false, true);
    }

    private void availPromotion(int position) {

        HashMap<String, String> params = new HashMap<>();
        params.put("rider_id", String.valueOf(sessionController.getRiderModel().getId()));
        // The promotion id comes from the item at the tapped position in the current list; the
        // reply handler then re-fetches promotions so the list is rebuilt.
        params.put("promotion_id", String.valueOf(offerMessageItems.get(position).getPromotion_id()));

        networkController.initRequest(this, "availPromotion", 1, params,
                AvailPromotionResponse.class, true, loadingBar, true, false, true);
    }

    private void onClick() {

        menuIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                if (!drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.openDrawer(GravityCompat.START);
                }
            }
        });

        scheduleIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.scheduleSheetDialog(context, new ScheduleListener() {
                    @Override
                    public void onSchedule(String date) {
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), LocationActivity.class);
                        startActivity(intent);
                    }
                });
            }
        });

        whereLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // locationManager is assigned in onResume, before this view can be tapped. With
                // GPS off, the prompt is shown, and its No button finishes this activity.
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    showAlert("GPS", true);
                } else {
                    // Pending car, ride-info and promotion requests are cancelled before the
                    // destination picker is opened.
                    cancelPendingRequest();
                    startActivity(LocationActivity.class);
                }
            }
        });

        // These drawer items mirror the RecyclerView side menu built in setSideMenu, but they are
        // keyed by menu id instead of list position.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @SuppressWarnings("StatementWithEmptyBody")
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Handle navigation view item clicks here.
                int id = item.getItemId();

                if (id == R.id.nav_payment) {
                    // Only this branch closes the drawer here; the branches that call
                    // startActivity(Class) close it inside that helper, and the web, language and
                    // logout branches leave it as it is.
                    Intent intent = new Intent(WhereToActivity.this, PaymentActivity.class);
                    intent.putExtra("showPromotion", true);
                    startActivity(intent);
                    DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                    drawer.closeDrawer(GravityCompat.START);
                } else if (id == R.id.nav_your_trips) {
                    startActivity(YourTripsActivity.class);
                } else if (id == R.id.nav_free_rides) {
                    startActivity(FreeTripsActivity.class);
                } else if (id == R.id.nav_help) {
                    // The help, privacy and terms pages are built from the session language code,
                    // so choosing another app language changes which page is loaded.
                    String url = "https://rides.example/" + sessionController.getLanguage() + "/faqs";
                    Intent intent = new Intent(getApplicationContext(), WebActivity.class);
                    intent.putExtra("URL", url);
                    startActivity(intent);
                } else if (id == R.id.nav_settings) {
                    startActivity(SettingsActivity.class);
                } else if (id == R.id.nav_app_language) {
                    changeLanguageDialog();
                } else if (id == R.id.nav_privacy) {
                    String url = "https://rides.example/" + sessionController.getLanguage() + "/privacy-policy";
                    Intent intent = new Intent(getApplicationContext(), WebActivity.class);
                    intent.putExtra("URL", url);
                    startActivity(intent);
                } else if (id == R.id.nav_terms) {
                    String url = "https://rides.example/" + sessionController.getLanguage() + "/terms-conditions";
                    Intent intent = new Intent(getApplicationContext(), WebActivity.class);
                    intent.putExtra("URL", url);
                    startActivity(intent);
                } else if (id == R.id.nav_logout) {
                    askLogoutDialog();
                }
                return true;
            }
        });

        profileLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(ProfileActivity.class);
            }
        });

        familyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(FamilyIntroActivity.class);
            }
        });

        legalLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(LegalActivity.class);
            }
        });

        linkLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), WebActivity.class);
                intent.putExtra("URL", "https://rides.example/");
                startActivity(intent);
            }
        });

        backIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
    }

    private void askLogoutDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage("Are you sure you want to sign out?");
        alert.setCancelable(false);
        alert.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The loading bar is shown before the logout request, which sends the rider id as
                // user_id together with the device id and expects a LogoutModel reply.
                loadingBar.setVisibility(View.VISIBLE);
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", sessionController.getRiderModel().getId().toString());
                params.put("device_id", Utils.getDeviceID(WhereToActivity.this));
                networkController.initRequest(getApplicationContext(), "logout", 1, params,
                        LogoutModel.class, true, loadingBar, true, false, true);
            }
        });
        alert.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppController.getInstance().setCurrentActivity(this);
        // Start and end points are reset to (0,0) on every resume, so startActivity(Class) treats
        // the location as unknown until loadLocation records a fix again.
        sessionController.setStartLatLng(new LatLng(0, 0));
        sessionController.setEndLatLng(new LatLng(0, 0));
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // The map callback arrives in onMapReady, which starts polling; because this runs on every
        // resume, polling restarts after each pause.
        mapFragment.getMapAsync(this);
        // Registering here and unregistering in onPause means the @Subscribe handlers receive
        // replies only while this screen is in the foreground.
        EventBus.getDefault().register(this);
        // With GPS off, the prompt is shown and the rest of onResume is skipped, so the profile,
        // cars and promotions are not requested on this pass. The map callback and the EventBus
        // registration above have already been set up.
        if (alert == null || !alert.isShowing()) {
            if (locationManager != null && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showAlert("GPS", true);
                return;
            }
        }

        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            showSettingDialog();
        }

        // Any exception from loadLocation is discarded here; loadLocation also runs from
        // onMapReady, onLocationChanged and onProviderEnabled.
        try {
            loadLocation();
        } catch (Exception e) {

        }
        setSessionData();
        HashMap<String, String> params = new HashMap<>();
        // The profile reply goes to OnGetProfile, which updates the session rider, the local
        // database and the drawer header.
        params.put("rider_id", sessionController.getRiderModel().getId().toString());
        networkController.initRequest(this, "profile", 1, params, ProfileResponse.class,
                false, loadingBar, false, false, true);

        nearByCar();
        // Promotions are re-fetched on resume only while the list is empty; after a promotion is
        // availed, OnAvailResponse refreshes the list instead.
        if (offerMessageItems.size() == 0) {
            getPromotionMessages();
        }

        networkController.getLatestDestinations(Utils.getAuthToken(this));
    }

    private void setSessionData() {

        // The stored arrival date is cleared each time the drawer header is refreshed.
        sessionController.setArrivalDate("");

        Glide.with(this).load(sessionController.getRiderModel().getImage()).placeholder(R.drawable.man_drawer).into(profileIV);
        nameTV.setText(String.format("%s %s", sessionController.getRiderModel().getFirstname(), sessionController.getRiderModel().getLastname()));

        // When the session model lacks either name, the header falls back to the rider row in
        // AppDatabase. That row is looked up by the userId preference, which defaults to 0 when
        // unset.
        if (sessionController.getRiderModel().getFirstname() != null && sessionController.getRiderModel().getLastname() != null) {

            Glide.with(this).load(sessionController.getRiderModel().getImage()).placeholder(R.drawable.man_drawer).into(profileIV);
            nameTV.setText(String.format("%s %s", sessionController.getRiderModel().getFirstname(), sessionController.getRiderModel().getLastname()));
            starsTv.setText(String.format("%s", sessionController.getRiderModel().getAverage_rating()));

        } else {

            MyPreference preference = new MyPreference(this);

            RiderModel riderModel = AppDatabase.getDatabase(this).riderDao().getUserById(preference.getLongPrefrence(getString(R.string.userId), Long.valueOf(0)));

            Glide.with(this).load(riderModel.getImage()).placeholder(R.drawable.man_drawer).into(profileIV);
            nameTV.setText(String.format("%s %s", riderModel.getFirstname(), riderModel.getLastname()));
            starsTv.setText(String.format("%s", riderModel.getAverage_rating()));
        }
    }

    private void nearByCar() {
        HashMap<String, String> params = new HashMap<>();
        params.put("rider_id", String.valueOf(sessionController.getRiderModel().getId()));
        // These coordinates are the last ones set by adjustToLocation; the vehicles reply is
        // handled by OnGetData(VehicleResponse).
        params.put("latitude", String.valueOf(currentLatitude));
        params.put("longitude", String.valueOf(currentLongitude));
        networkController.initRequest(this, "nearByCar", 1, params,
                VehicleResponse.class, false, loadingBar, false, false, true);
    }

    @Subscribe
    public void OnGetProfile(ProfileResponse response) {

        // The session's rider model is updated field by field from the profile, then stored back
        // in the session and persisted with insertOrReplaceUser before the header is redrawn.
        RiderModel riderModel = sessionController.getRiderModel();
        ProfileModel profileModel = response.getProfileModel();
        riderModel.setFirstname(profileModel.getFirstname());
        riderModel.setLastname(profileModel.getLastname());
        riderModel.setEmail_verified(profileModel.getEmail_verified());
        riderModel.setPhone_verified(profileModel.getPhone_verified());
        riderModel.setId(profileModel.getId());
        riderModel.setEmail(profileModel.getEmail());
        riderModel.setImage(profileModel.getImage());
        riderModel.setMobile(profileModel.getMobile());
        riderModel.setAverage_rating(profileModel.getAverage_rating());
        // user_type overwrites the session value only when the profile carries one.
        if (profileModel.getUser_type() != null) {
            sessionController.setUserType(profileModel.getUser_type());
        }
        sessionController.setRiderModel(riderModel);
        AppDatabase.getDatabase(this).riderDao().insertOrReplaceUser(riderModel);
        setSessionData();

        if (profileModel.getWallet_balance() != null) {
            // Index 0 is the Payment row built in setSideMenu; the adapter is notified so the new
            // balance appears in the drawer.
            listSideMenu.get(0).setWallet(profileModel.getWallet_balance());
            sideMenuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // Compass and rotate gestures are disabled, so the rider cannot rotate the map away from
        // north-up.
        mGoogleMap.getUiSettings().setCompassEnabled(false);
        mGoogleMap.getUiSettings().setRotateGesturesEnabled(false);
        setLocationButton();
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);

        try {
            // The map style is read from the raw style_json resource; a parse failure or a missing
            // resource is only logged, and the default style stays.
            boolean success = googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.style_json));
            if (!success) {
                Log.e(TAG, "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "Can't find style. Error: ", e);
        }

        // Called again now that mGoogleMap is set, so the my-location layer can be enabled; the
        // call from onResume may run before the map is ready.
        loadLocation();

       getNearByCars();
    }

    private void getNearByCars() {
        // One immediate request, then the Runnable posts itself every delay ms. At 0 ms only cars
        // are fetched; at 5000, 10000 ms and so on, both cars and ride info are fetched, until
        // onPause removes the callbacks.
        nearByCar();
        getCarHandler.postDelayed(new Runnable() {
            public void run() {
                runnable = this;
                nearByCar();
                getRideInfo();
                getCarHandler.postDelayed(runnable, delay);
            }
        }, delay);
    }

    private void loadLocation() {
        // Without fine-location permission it only asks for it and returns, so the location work
        // happens on a later call once permission is held.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LocationCode);
            return;
        }
        if (mGoogleMap != null)
            mGoogleMap.setMyLocationEnabled(true);
        Location location = null;
        // Last-known fixes are read from the enabled providers only. Live updates, every 1000 ms
        // or 1 m, go to the network provider if the device has one, otherwise to GPS.
        List<String> providers = locationManager.getProviders(true);
        if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, this);
        } else if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);
        }
        for (String provide : providers) {
            Location l = locationManager.getLastKnownLocation(provide);
            if (l == null) {
                continue;
            }
            // Keeps the fix with the smallest accuracy radius. Example: network at 50 m, then GPS
            // at 20 m updates the session twice and ends on GPS. With GPS at 20 m first, the later
            // network fix at 50 m is skipped.
            if (location == null || l.getAccuracy() < location.getAccuracy()) {
                sessionController.setStartLatLng(new LatLng(l.getLatitude(), l.getLongitude()));
                getLocationAddress(new LatLng(l.getLatitude(), l.getLongitude()));
                // Waypoint 0 stands for the start point: it is replaced in place when the list has
                // entries, otherwise added as the first entry.
                if(sessionController.getWayPoints().size()>0){
                    sessionController.getWayPoints().remove(0);
                    sessionController.getWayPoints().add(0, new LatLng(l.getLatitude(), l.getLongitude()));
                }else {
                    sessionController.getWayPoints().add(new LatLng(l.getLatitude(), l.getLongitude()));
                }
                location = l;
            }
        }

        // The fused provider's last location overrides whatever the loop chose. It is the only
        // source here that moves the camera and sets currentLatitude and currentLongitude.
        fusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location != null) {
                    sessionController.setStartLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
                    getLocationAddress(new LatLng(location.getLatitude(), location.getLongitude()));
                    if(sessionController.getWayPoints().size()>0){
                        sessionController.getWayPoints().remove(0);
                        sessionController.getWayPoints().add(0, new LatLng(location.getLatitude(), location.getLongitude()));
                    }else {
                        sessionController.getWayPoints().add(new LatLng(location.getLatitude(), location.getLongitude()));
                    }
                    adjustToLocation(location);
                }
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case LocationCode:
                for (int i = 0; i < permissions.length; i++) {
                    int grantResult = grantResults[i];
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and finishes the activity only when the drawer is
        // already closed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            finish();
        }
    }


    @Override
    public void onDestroy() {
        if (locationManager != null) {
            // Removes the LocationManager listener registered in loadLocation so no further fixes
            // reach this activity.
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }


    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            // loadLocation registers updates again, and the removeUpdates right after it cancels
            // them. So each received fix refreshes the start point once and stops listening until
            // loadLocation next runs from another trigger.
            loadLocation();
            if (locationManager != null) {
                locationManager.removeUpdates(this);
            }

        }
    }

    @Override
    protected void onPause() {
        // The polling loop is stopped before the EventBus is unregistered, and the tagged requests
        // are then cancelled.
        getCarHandler.removeCallbacksAndMessages(null);
        super.onPause();
        EventBus.getDefault().unregister(this);
        cancelPendingRequest();
    }

    private void cancelPendingRequest() {
        // The tags match the names passed to initRequest, so this cancels the car, ride-info and
        // promotion calls; profile, language, availing and logout requests are left alone.
        AppController.getInstance().cancelPendingRequests("nearByCar");
        AppController.getInstance().cancelPendingRequests("getRideInfo");
        AppController.getInstance().cancelPendingRequests("getPromotionMessages");
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Switching a provider on dismisses the GPS prompt if it is showing and retries loading
        // the location.
        if (alert != null && alert.isShowing()) {
            alert.dismiss();
        }
        Log.e("onProvider", "onProviderEnabled");
        loadLocation();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.e("onProvider", "onProviderEnabled");
    }

    private void addMarkers(final ArrayList<VehicleModel> items) {
        // Vehicles with a null heading get no marker. Each marker image is fetched asynchronously
        // by Glide, so markers appear one by one as their images finish loading.
        for (int i = 0; i < items.size(); i++) {
            final VehicleModel avaliableMarkers = items.get(i);
            final LatLng markerLatLng = new LatLng(avaliableMarkers.getLatitude(), avaliableMarkers.getLongitude());
            if (avaliableMarkers.getHeading() != null) {
                Glide.with(this).load(avaliableMarkers.getMap_marker()).asBitmap().fitCenter().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        // The bitmap is scaled to MARKER_WIDTH by MARKER_HEIGHT dp and anchored at
                        // its centre, so rotating it by the heading turns it in place. It is
                        // tagged with its VehicleModel.
                        mGoogleMap.addMarker(new MarkerOptions().position(markerLatLng).anchor((float) 0.5, (float) 0.5)
                                .icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bitmap, convertDpToPixel(Constants.MARKER_WIDTH), convertDpToPixel(Constants.MARKER_HEIGHT), false)))
                                .rotation(avaliableMarkers.getHeading())).setTag(avaliableMarkers);
                    }
                });
            }
        }
    }

    private void resetVehicles(final ArrayList<VehicleModel> items) {
        runOnUiThread(new Runnable() {
            public void run() {
                // A reply that arrives before onMapReady is dropped. clear() removes every marker,
                // so each reply fully replaces the cars on the map.
                if (mGoogleMap == null) return;
                mGoogleMap.clear();
                addMarkers(items);
            }
        });
    }

    private void adjustToLocation(Location location) {
        // The camera is animated to the fix at zoom 15, but only once the map exists; the
        // coordinates are stored either way.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(location.getLatitude(), location.getLongitude()))// Center Set
                .zoom(15.0f)// Zoom
                .build();
        if (mGoogleMap != null)
            mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        // Stored for the next nearByCar request, including the polled ones.
        currentLatitude = location.getLatitude();
        currentLongitude = location.getLongitude();
    }

    private void showAlert(String provider, final boolean finishOnNo) {
        if (!isFinishing()) {
            builder = new AlertDialog.Builder(this);
            // The provider name is uppercased into the message and the positive button, so "GPS"
            // gives "Enable GPS".
            final String title = provider.toUpperCase();
            builder.setMessage("Your " + title + " is disabled! Would you like to enable it?")
                    .setCancelable(false)
                    .setPositiveButton("Enable " + title,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The positive button only opens the system location settings
                                    // and leaves the prompt as it is; onProviderEnabled dismisses
                                    // it once a provider is switched on.
                                    Intent callGPSSettingIntent = new Intent(
                                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(callGPSSettingIntent);
                                }
                            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    // Both callers pass true, so declining the prompt closes this screen.
                    if (finishOnNo) {
                        finish();
                    }
                }
            });
            alert = builder.create();
            alert.show();
        }
    }

    private void startActivity(Class<?> cls) {
        // The location counts as unknown when the start address is empty or the start point is
        // exactly (0,0), the value onResume resets it to. The location is then reloaded, but the
        // next activity is started without waiting for the result.
        if (sessionController.getStartAddress().equalsIgnoreCase("") || (sessionController.getStartLatLng().latitude == 0 && sessionController.getStartLatLng().longitude == 0)) {
            loadLocation();
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    /**
     * App Language
     */
    public void changeLanguageDialog() {

        // Uses the framework AlertDialog builder with a custom layout; its own Cancel and Done
        // buttons dismiss it, and tapping outside also closes it because it is cancelable.
        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(WhereToActivity.this);
        dialog.setCancelable(true);

        View dialogView = LayoutInflater.from(WhereToActivity.this).inflate(R.layout.dialog_app_language, null);
        dialog.setView(dialogView);

        final Dialog alertDialog = dialog.create();
        alertDialog.show();

        Button cancelBtn = (Button) dialogView.findViewById(R.id.cancel_btn);
        Button doneBtn = (Button) dialogView.findViewById(R.id.done_btn);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Applies the first language marked as selected to the session and the locale; if
                // none is selected, Done only closes the dialog.
                for (int i = 0; i < langList.size(); i++) {
                    if (langList.get(i).isSelected()) {
                        sessionController.setLanguage(langList.get(i).getSymbol());
                        setLocale(langList.get(i).getSymbol());
                        break;
                    }
                }

                alertDialog.dismiss();
            }
        });

        RecyclerView languageList = (RecyclerView) dialogView.findViewById(R.id.language_rv);
        languageList.setLayoutManager(new LinearLayoutManager(context));

        adapter = new AppLanguageAdapter(WhereToActivity.this, new AppLanguageAdapter.onItemClick() {
            @Override
            public void itemClick(int pos) {
                // Single selection: every item is cleared, the tapped one is marked, and the
                // adapter is given the list again so it redraws.
                for (int i = 0; i < langList.size(); i++) {
                    langList.get(i).setSelected(false);
                }
                langList.get(pos).setSelected(true);
                adapter.setData(langList);
            }
        });

        languageList.setAdapter(adapter);
        adapter.setData(langList);

    }

    @Subscribe
    public void onError(ErrorModel err) {
        loadingBar.setVisibility(View.GONE);
        // Only errors with code 0 show a dialog; for other codes the loading bar is just hidden.
        if (err.getCode() == 0) {
            Utils.infoDialog(this, "", err.getMessage(), false, false);
        }
    }

    @Subscribe
    public void OnAvailResponse(AvailPromotionResponse response) {
        loadingBar.setVisibility(View.GONE);
        if (response.getCode() == 0) {
            Utils.infoDialog(this, "", response.getMessage(), false, false);
        }

        // Promotions are always re-fetched, so an availed offer drops out of the sheet through the
        // is_availed filter.
        getPromotionMessages();
    }

    @Subscribe
    public void OnGetData(PromotionsResponse response) {

        loadingBar.setVisibility(View.GONE);
        offerMessageItems.clear();
        // Only promotions with is_availed equal to 0 are kept, so offers already used never show
        // in the sheet.
        for (int i = 0; i < response.getPromotions().size(); i++) {
            if (response.getPromotions().get(i).is_availed() == 0) {
                offerMessageItems.add(response.getPromotions().get(i));
            }
        }
        offerMessageAdapter.notifyDataSetChanged();

        // The unrated-driver card is set up from the same reply, and it also decides the sheet's
        // peek height.
        setupUnratedDriver(response.getUnratedDriver());

        // With no offers, the sheet is collapsed and the toolbar and menu background go back to
        // invisible.
        if (offerMessageItems.size() == 0 && offerMessageAdapter != null) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            toolbar.setVisibility(View.GONE);
            toolbar.setAlpha(0);
            drawable.setAlpha(0);
        }

    }

    private void setupUnratedDriver(final UnratedDriverModel unratedDriver) {

        // A driver_id of 0 means no driver is waiting for a rating: the card is hidden, and the
        // peek is 0 dp with no offers or 140 dp with offers. Otherwise the card is shown and the
        // peek becomes 160 dp.
        if (unratedDriver.getDriver_id() == 0) {
            unratedDriverLL.setVisibility(View.GONE);

            if (offerMessageItems.size() == 0) {
                sheetBehavior.setPeekHeight(convertDpToPixel(0));
            } else {
                sheetBehavior.setPeekHeight(convertDpToPixel(140));
            }
        } else {
            unratedDriverLL.setVisibility(View.VISIBLE);
            sheetBehavior.setPeekHeight(convertDpToPixel(160));

            Glide.with(WhereToActivity.this).load(unratedDriver.getImage()).asBitmap().placeholder(R.drawable.driver).into(unratedDriverIV);
            driverNameTV.setText(String.format("%s %s", unratedDriver.getFirstname(), unratedDriver.getLastname()));

            // A null or empty fare hides the fare line instead of showing an empty label.
            if (unratedDriver.getTotal_fare() == null || unratedDriver.getTotal_fare().isEmpty()) {
                totalFareTV.setVisibility(View.GONE);
            } else {
                totalFareTV.setVisibility(View.VISIBLE);
                totalFareTV.setText("Last Trip’s Fare: " + unratedDriver.getTotal_fare());
            }

            unratedDriverLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Before the rating screen opens, an empty offers sheet is collapsed and its
                    // toolbar hidden, the same reset done after a promotions reply.
                    if (offerMessageItems.size() == 0 && offerMessageAdapter != null) {
                        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        toolbar.setVisibility(View.GONE);
                        toolbar.setAlpha(0);
                        drawable.setAlpha(0);
                    }

                    Intent intent = new Intent(getApplicationContext(), RatingMessageActivity.class);
                    // The whole UnratedDriverModel is passed as the DATA extra for
                    // RatingMessageActivity.
                    intent.putExtra("DATA", unratedDriver);
                    startActivity(intent);
                }
            });
        }

    }

    @Subscribe
    public void OnGetData(VehicleResponse response) {
        // Each vehicles reply replaces all markers through resetVehicles, which runs on the UI
        // thread.
        resetVehicles(response.getVehicles());
    }

    @Subscribe
    public void OnGetData(ArrivingNowResponse response) {

        loadingBar.setVisibility(View.GONE);

        if (sessionController.getArrivingNowResponse() == null) {
            sessionController.setArrivingNowResponse(new ArrivingNowResponse());
        }
        // The reply is stored in the session before any navigation below, so the next screen can
        // find it there.
        sessionController.setArrivingNowResponse(response);

        // towards_destination 0 opens ArrivingNowActivity through a TaskStackBuilder, 1 opens
        // TripStartedActivity in a cleared task, and any other value keeps the rider here. Because
        // getRideInfo is polled, a booking in progress pulls the rider off this screen within one
        // interval.
        if (response.getBooking_details().getTowards_destination() == 0) {
            Intent intent = new Intent(WhereToActivity.this, ArrivingNowActivity.class);
            TaskStackBuilder.create(WhereToActivity.this)
                    .addNextIntent(intent)
                    .startActivities();
        } else if (response.getBooking_details().getTowards_destination() == 1) {
            Intent intent = new Intent(WhereToActivity.this, TripStartedActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    private void getLocationAddress(LatLng latLng) {

        if (latLng != null) {

            // The Geocoder call runs on the calling thread; an IOException leaves the list empty,
            // so the start address stays unchanged.
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            List<Address> addresses = new ArrayList<>();

            try {
                addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (addresses != null && addresses.size() > 0) {

                String addressLine0 = addresses.get(0).getAddressLine(0);
                String addressLine1 = addresses.get(0).getAddressLine(1);
                String addressLine2 = addresses.get(0).getAddressLine(2);
                String addressLine3 = addresses.get(0).getAddressLine(3);

                // Up to four address lines are joined with commas, skipping nulls. For example,
                // lines "A", null and "C" give "A,C".
                if (addressLine0 == null) addressLine0 = "";
                if (addressLine1 != null) addressLine0 += "," + addressLine1;
                if (addressLine2 != null) addressLine0 += "," + addressLine2;
                if (addressLine3 != null) addressLine0 += "," + addressLine3;
                if (addressLine0 != null) {
                    sessionController.setStartAddress(addressLine0);
                }
            }
        }
    }

    @Subscribe
    public void onResponse(LanguagesResponse response) {
        // The contents are replaced in place, so the list stays the same instance the language
        // dialog reads.
        langList.clear();
        langList.addAll(response.getLanguages());
    }

    private void setSideMenu() {

        sideMenuRv = (RecyclerView) findViewById(R.id.rv_menu);
        listSideMenu = new ArrayList<>();

        // Rows 0 to 7 here are the positions the click handler below checks, and row 0 also
        // receives the wallet balance from OnGetProfile.
        listSideMenu.add(new SideMenuModel("Payment", R.drawable.payment, "", true));
        listSideMenu.add(new SideMenuModel("Your Trips", R.drawable.trip_history, "", false));
        listSideMenu.add(new SideMenuModel("Help", R.drawable.help, "", false));
        listSideMenu.add(new SideMenuModel("Free Trips", R.drawable.free_trips, "", false));
        listSideMenu.add(new SideMenuModel("Settings", R.drawable.settings, "", false));
        listSideMenu.add(new SideMenuModel("Privacy Policy", R.drawable.privacy_icon, "", false));
        listSideMenu.add(new SideMenuModel("Terms and Conditions", R.drawable.terms_icon, "", false));
        listSideMenu.add(new SideMenuModel("Sign out", R.drawable.signout_icon, "", false));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(WhereToActivity.this);
        sideMenuRv.setLayoutManager(linearLayoutManager);

        sideMenuAdapter = new SideMenuAdapter(this, listSideMenu, new SideMenuAdapter.ClickListener() {
            @Override
            public void onRootClick(int position) {

                // The drawer is closed before any row's action runs, so rows that open web pages
                // or the logout prompt also leave it closed.
                closeDrawer();

                // Positions are not checked in list order: 2 is Help and 3 is Free Trips, matching
                // the entries added above.
                if (position == 0) {
                    Intent intent = new Intent(WhereToActivity.this, PaymentActivity.class);
                    intent.putExtra("showPromotion", true);
                    startActivity(intent);
                    DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                    drawer.closeDrawer(GravityCompat.START);
                } else if (position == 1) {
                    startActivity(YourTripsActivity.class);
                } else if (position == 3) {
                    startActivity(FreeTripsActivity.class);
                } else if (position == 2) {
                    String url = "https://rides.example/" + sessionController.getLanguage() + "/faqs";
                    Intent intent = new Intent(getApplicationContext(), WebActivity.class);
                    intent.putExtra("URL", url);
                    startActivity(intent);
                } else if (position == 4) {
                    startActivity(SettingsActivity.class);
                } else if (position == 5) {
                    String url = "https://rides.example/" + sessionController.getLanguage() + "/privacy-policy";
                    Intent intent = new Intent(getApplicationContext(), WebActivity.class);
                    intent.putExtra("URL", url);
                    startActivity(intent);
                } else if (position == 6) {
                    String url = "https://rides.example/" + sessionController.getLanguage() + "/terms-conditions";
                    Intent intent = new Intent(getApplicationContext(), WebActivity.class);
                    intent.putExtra("URL", url);
                    startActivity(intent);
                } else if (position == 7) {
                    askLogoutDialog();
                }

            }
        });

        sideMenuRv.setAdapter(sideMenuAdapter);

    }

    private void closeDrawer() {
        // Closes the start-side drawer; it is used before each side-menu action.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }


}
