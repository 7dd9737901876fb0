/*
 * Holds one shared, in-memory store of ride-booking state: pickup and drop-off addresses and
 * coordinates, waypoints, arrival date, rider, chosen family member, payment method, registration
 * data, language and user type. Callers reach it through getInstance, which creates the object on
 * first use and returns that same object afterwards, so every screen that calls it reads and
 * writes the same fields. The constructor fills every object and list field with an empty value,
 * so getters return non-null values until a caller passes null to a setter.
 */
package com.pelvedor.swiftryde.utils;

import com.pelvedor.swiftryde.models.ArrivingNowResponse;
import com.pelvedor.swiftryde.models.FamilyMemberModel;
import com.pelvedor.swiftryde.models.PaymentMethodsModel;
import com.pelvedor.swiftryde.models.PlaceAutocompleteCustom;
import com.pelvedor.swiftryde.models.RegisterModel;
import com.pelvedor.swiftryde.models.RiderModel;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class SessionController {

    /**
     * Created lazily by getInstance and kept in a static field, so it lives as long as the class
     * is loaded; nothing in this class clears it.
     */
    private static SessionController controller;

    private FamilyMemberModel selectFamilyMember;

    private RegisterModel registerModel;

    private ArrayList<LatLng> wayPoints;
    private String arrivalDate;
    private PaymentMethodsModel paymentMethodsModel;

    public String getArrivalDate() {
        return arrivalDate;
    }

    public void setArrivalDate(String arrivalDate) {
        this.arrivalDate = arrivalDate;
    }

    public RiderModel getRiderModel() {
        return riderModel;
    }

    public void setRiderModel(RiderModel riderModel) {
        this.riderModel = riderModel;
    }

    private RiderModel riderModel;




    /**
     * The constructor does not set language, so a new instance gets "en" from the field
     * initializer.
     */
    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    //Default English language
    private String language = "en";

    public String getStartAddress() {
        return startAddress;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    private String startAddress;

    public LatLng getStartLatLng() {
        return startLatLng;
    }

    public void setStartLatLng(LatLng startLatLng) {
        this.startLatLng = startLatLng;
    }

    public LatLng getEndLatLng() {
        return endLatLng;
    }

    public void setEndLatLng(LatLng endLatLng) {
        this.endLatLng = endLatLng;
    }

    /**
     * Both points start at (0.0, 0.0) rather than null, so a caller gets a LatLng even before any
     * location has been set.
     */
    private LatLng startLatLng, endLatLng;

    public FamilyMemberModel getSelectFamilyMember() {
        return selectFamilyMember;
    }

    public void setSelectFamilyMember(FamilyMemberModel selectFamilyMember) {
        this.selectFamilyMember = selectFamilyMember;
    }

    private String endAddress;


    /**
     * Stays 0 until setUserType is called; the constructor assigns 0 again.
     */
    private int userType = 0;

    public PaymentMethodsModel getPaymentMethodsModel() {
        return paymentMethodsModel;
    }

    public void setPaymentMethodsModel(PaymentMethodsModel paymentMethodsModel) {
        this.paymentMethodsModel = paymentMethodsModel;
    }

    /**
     * Static and not final, so one value is shared by every instance and any class can change it.
     */
    public static float DEFAULT_ZOOM = 5f;

    private ArrivingNowResponse arrivingNowResponse;

    /**
     * Static, so the constructor never resets it; a value set here outlasts any new
     * SessionController.
     */
    public static boolean isSharedRide = false;

    public ArrivingNowResponse getArrivingNowResponse() {
        return arrivingNowResponse;
    }

    public void setArrivingNowResponse(ArrivingNowResponse arrivingNowResponse) {
        this.arrivingNowResponse = arrivingNowResponse;
    }

    private ArrayList<PlaceAutocompleteCustom> latestDestinations;

    /**
     * Returns the stored list itself, so adding to or removing from the result changes the
     * session's list directly.
     */
    public ArrayList<PlaceAutocompleteCustom> getLatestDestinations() {
        return latestDestinations;
    }

    public void setLatestDestinations(ArrayList<PlaceAutocompleteCustom> latestDestinations) {
        this.latestDestinations = latestDestinations;
    }

    /**
     * Public, so new SessionController() gives a separate, freshly defaulted object that is
     * independent of the one getInstance returns.
     */
    public SessionController() {
        registerModel = new RegisterModel();
        latestDestinations = new ArrayList<>();
        selectFamilyMember = new FamilyMemberModel();
        startLatLng = new LatLng(0.0, 0.0);
        endLatLng = new LatLng(0.0, 0.0);
        userType = 0;
        wayPoints = new ArrayList<>();
        arrivalDate = "";
        startAddress =  "";
        endAddress = "";
        riderModel = new RiderModel();
        paymentMethodsModel = new PaymentMethodsModel();
    }

    /**
     * The first call constructs the controller, and later calls return the same object.
     */
    public static SessionController getInstance(){

        if (controller == null)
            controller = new SessionController();

        return controller;
    }

    public RegisterModel getRegisterModel() {
        return registerModel;
    }

    public void setRegisterModel(RegisterModel registerModel) {
        this.registerModel = registerModel;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * Hands back the live list, so callers edit the waypoints in place rather than a copy.
     */
    public ArrayList<LatLng> getWayPoints() {
        return wayPoints;
    }

    public void setWayPoints(ArrayList<LatLng> wayPoints) {
        this.wayPoints = wayPoints;
    }
}
