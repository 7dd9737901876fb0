/*
 * Stand-in for the SwiftRyde rider backend (not available here): a small in-memory HTTP server on
 * 127.0.0.1 (a free port) built on the JDK's com.sun.net.httpserver. It answers the app's
 * `POST /api/<service>` calls (form-encoded Volley bodies; the multipart upload of uploadPhoto) in the
 * JSON shapes NetworkController and the screens parse (`status`, `message` and the named fields), from
 * the state the app's own calls built: a new number gets a rider and a verification code, a card added
 * is listed, a booking becomes the ride getRideInfo reports, a rating clears the unrated driver.
 * It also answers the Google Places web service paths PlacesHelper calls
 * (`GET /place/autocomplete/json`, `GET /place/details/json`) from the few places it holds, and serves
 * `/images/...` (stored avatars, a square of one colour otherwise) and `/pages/...` (plain pages for links).
 * No dispatch logic beyond what the screens need to move on. Tests drive it through the public hooks.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;

import static standin.BackendSupport.*;

public class RiderBackend {

    // ---------------------------------------------------------------- state kept per rider

    public static class Rider {
        public long id;
        public String mobile, password, secretKey, token, code = "";
        public boolean phoneVerified, deactivated;
        public String socialId = "", socialType = "";
        public String firstname, lastname, email, image = "", referralCode, parentReferralCode;
        public int countryId, stateId, cityId, gender;
        public final List<Integer> languages = new ArrayList<>();
        public double averageRating = 4.9;
        public int paymentType;            // 0 cash, 1 card (as setDefaultPaymentMethod sends it)
        public long defaultCardId;
        public final List<Card> cards = new ArrayList<>();
        public final Set<Long> availed = new LinkedHashSet<>();
        public Ride ride;                  // active ride: state 0 towards pickup, 1 started
        public Ride unrated;               // ended ride whose driver is not rated yet (state 2)
        public final List<Trip> pastTrips = new ArrayList<>();
        public final List<Trip> upcomingTrips = new ArrayList<>();
        public final List<Trip> familyTrips = new ArrayList<>();
        public final List<FamilyMember> family = new ArrayList<>();
        public final List<Object[]> destinations = new ArrayList<>();   // {address, lat, lng}, latest first
        public int tripNotification = 1, promotionNotification = 1;
        public String notificationToken, deviceId;
        public final JsonObject status = new JsonObject();             // checkStatus flags forced by a test
        public boolean sessionExpired;     // its /api/* calls answered 401 until it signs in again

        public boolean registered() {
            return password != null && phoneVerified;
        }
    }

    public static class Card {
        public long id;
        public String number, holder, zip;
        public int month, year;
    }

    public static class Driver {
        public long id, vehicleId;
        public int typeId, gender, ratings = 10;
        public String firstname, lastname, mobile, email, vehicleName, vehicleModel, modelYear, color, plate;
        public double rating;
        public int[] languages;
    }

    public static class Ride {
        public long id;
        public Rider rider;
        public Driver driver;
        public int typeId, state, paymentMode;
        public long cardId;
        public String waypoints, pickup, destination, memberId = "", createdAt;
        public List<double[]> points = new ArrayList<>();
        public double driverLat, driverLng, heading;
        public Trip trip;                  // the past trip once ended
    }

    public static class Trip {
        public long id;
        public Driver driver;
        public int status = 3, typeId = 1, paymentMethod;   // status 3 completed, 4 cancelled
        public String pickup, destination, dateTime, waypoints = "[]", cardNumber = "", arrivalDate;
        public double km;
        public int minutes;
        public double[] fare;              // {base, perKm, perMin, minimum, fee, subtotal, hst, total}
        public Float rating;
        public String note, complimentId;
    }

    public static class FamilyMember {
        public long riderId;
        public String name, phone;
        public int inviteStatus;           // 0 invited, 1 joined
    }

    // ---------------------------------------------------------------- server state

    private HttpServer server;
    private int port;
    private final Random random = new Random();
    private final Map<Long, Rider> riders = new LinkedHashMap<>();
    private final List<Driver> drivers = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final List<String> calls = new ArrayList<>();
    private final Map<String, Map<String, String>> lastParams = new HashMap<>();
    private long nextRiderId, nextId, nextCardId;
    /** The last push token any rider sent with updateNotificationToken. */
    public volatile String lastNotificationToken;

    private RiderBackend() {
        reset();
    }

    /** Starts a new stand-in on 127.0.0.1 with a free port. */
    public static RiderBackend start() {
        RiderBackend backend = new RiderBackend();
        try {
            backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            backend.server.createContext("/", backend::handle);
            backend.server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-backend");
                t.setDaemon(true);
                return t;
            }));
            // started from a daemon thread, so the server's dispatcher thread is a daemon too
            Thread starter = new Thread(backend.server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("stand-in backend did not start", e);
        }
        backend.port = backend.server.getAddress().getPort();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return port;
    }

    /** Value for URLs.baseURL. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/api/";
    }

    /** Value for URLs.placesURL. */
    public String placesUrl() {
        return "http://127.0.0.1:" + port + "/place/";
    }

    // ---------------------------------------------------------------- test hooks

    /** Forgets every rider and ride (catalogues and drivers stay). */
    public synchronized void reset() {
        riders.clear();
        images.clear();
        calls.clear();
        lastParams.clear();
        drivers.clear();
        nextRiderId = 1001;
        nextId = 5001;
        nextCardId = 301;
        lastNotificationToken = null;
        drivers.add(driver(1, "Ahmed", "Khan", 1, "Toyota", "Corolla", "White", "ABCD 123", 4.8, 1, 3));
        drivers.add(driver(2, "Sarah", "Miller", 2, "Honda", "Accord", "Black", "CFTR 789", 4.9, 1, 2));
        drivers.add(driver(3, "David", "Chen", 3, "Toyota", "Sienna", "Silver", "VANX 456", 4.7, 1, 5));
    }

    /** Service names called so far, in order. */
    public synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    /** The parameters of the last call to a service (null if never called). */
    public synchronized Map<String, String> lastParams(String service) {
        return lastParams.get(service);
    }

    /** A rider by mobile number (any form: +1..., with or without country code) or by id; null if unknown. */
    public synchronized Rider rider(String mobileOrId) {
        Rider r = byMobile(mobileOrId);
        return r != null ? r : byId(mobileOrId);
    }

    /** A signed-up rider (verified number, password, names, email), as if the sign-up had run. */
    public synchronized Rider registerRider(String mobile, String password, String firstname, String lastname, String email) {
        Rider r = byMobile(mobile);
        if (r == null) r = newRider(fullNumber(mobile, ""));
        r.phoneVerified = true;
        r.code = "";
        r.password = password;
        r.firstname = firstname;
        r.lastname = lastname;
        r.email = email;
        r.countryId = 1;
        r.stateId = 11;
        r.cityId = 111;
        r.gender = 1;
        if (r.languages.isEmpty()) r.languages.add(1);
        return r;
    }

    /** The verification code the number was last sent ("" once verified). */
    public synchronized String verificationCode(String mobile) {
        return need(mobile).code;
    }

    /** Makes a social account id (type "1" Facebook, "2" Google, "3" Twitter) sign this rider in. */
    public synchronized void linkSocial(String riderKey, String socialId, String socialType) {
        Rider r = need(riderKey);
        r.socialId = socialId;
        r.socialType = socialType;
    }

    /** Books an Economy ride for the rider, as bookCar would. */
    public synchronized Ride bookRide(String riderKey, double pickupLat, double pickupLng, String pickup,
                                      double dropLat, double dropLng, String destination) {
        JsonArray wp = new JsonArray();
        wp.add(o("latitude", pickupLat, "longitude", pickupLng));
        wp.add(o("latitude", dropLat, "longitude", dropLng));
        Map<String, String> p = new HashMap<>();
        p.put("waypoints", wp.toString());
        p.put("pickup_location", pickup);
        p.put("destination_location", destination);
        return newRide(need(riderKey), p, drivers.get(0));
    }

    /** Moves the rider's ride on: 0 driver towards the pickup, 1 trip started, 2 ended (a past trip, driver unrated). */
    public synchronized void setRideState(String riderKey, int state) {
        Rider r = need(riderKey);
        if (r.ride == null) throw new IllegalStateException("rider " + riderKey + " has no active ride");
        if (state >= 2) endRide(r);
        else r.ride.state = state;
    }

    /** Forces a checkStatus flag for the rider: "logout_required", "force_logout_required",
     *  "update_required" or "force_update_required", with its message. Logout flags clear on logout. */
    public synchronized void forceStatus(String riderKey, String flag, String message) {
        Rider r = need(riderKey);
        r.status.addProperty(flag, 1);
        r.status.addProperty(flag.contains("logout") ? "logout_message" : "update_required_message", message);
    }

    public synchronized void clearStatus(String riderKey) {
        Rider r = need(riderKey);
        for (String k : new ArrayList<>(r.status.keySet())) r.status.remove(k);
    }

    /** Expires the rider's session: its /api/* calls (rider_id/user_id) get HTTP 401, empty body, until it signs in
     *  again (riderLogin) or expireSession(riderKey, false). */
    public synchronized void expireSession(String riderKey, boolean expired) {
        need(riderKey).sessionExpired = expired;
    }

    /** A completed trip from the CN Tower to a destination some km away, listed by getPastTrips. */
    public synchronized Trip seedPastTrip(String riderKey, String destination, double km) {
        Trip t = seedTrip(destination, km);
        need(riderKey).pastTrips.add(0, t);
        return t;
    }

    /** A completed family member's trip, listed by getFamilyTrips. */
    public synchronized Trip seedFamilyTrip(String riderKey, String destination, double km) {
        Trip t = seedTrip(destination, km);
        need(riderKey).familyTrips.add(0, t);
        return t;
    }

    /** A scheduled Economy trip, listed by getUpcomingTrips. */
    public synchronized Trip seedUpcomingTrip(String riderKey, String pickup, String destination, String arrivalDate) {
        Trip t = new Trip();
        t.id = nextId++;
        t.pickup = pickup;
        t.destination = destination;
        t.arrivalDate = arrivalDate;
        t.km = 5;
        t.minutes = minutes(5);
        t.fare = fare(1, t.km, t.minutes);
        need(riderKey).upcomingTrips.add(t);
        return t;
    }

    /** A card on the rider's account, as addCreditCard adds it (the first card becomes the default). */
    public synchronized Card seedCard(String riderKey, String number, String holder) {
        Rider r = need(riderKey);
        addCard(r, number, holder, "12", "2030", "");
        return r.cards.get(r.cards.size() - 1);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, byte[]> files = new HashMap<>();
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/")) parseMultipart(body, type, p, files);
            else parseForm(new String(body, StandardCharsets.UTF_8), p);

            if (path.startsWith("/api/")) {
                String service = path.substring(5);
                JsonObject res;
                synchronized (this) {
                    calls.add(service);
                    lastParams.put(service, p);
                    Rider r = riderOf(p);
                    res = r != null && r.sessionExpired ? null : api(service, p, files);
                }
                if (res == null) send(ex, 401, "text/plain", new byte[0]);   // expired session: empty (chunked) body
                else send(ex, 200, "application/json; charset=utf-8", res.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/autocomplete/json")) {
                // Only the input parameter is read here, and only placeid on the details branch
                // below. A request without an API key therefore gets a normal answer in this stub.
                // The Google Places web service differs: when the key is missing or not valid, it
                // answers with the status REQUEST_DENIED and no results.
                send(ex, 200, "application/json; charset=utf-8", autocomplete(p.get("input")).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/details/json")) {
                send(ex, 200, "application/json; charset=utf-8", details(p.get("placeid")).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/images/")) {
                byte[] img;
                synchronized (this) {
                    img = images.get(path.substring(8));
                }
                send(ex, 200, path.endsWith(".jpg") ? "image/jpeg" : "image/png", img != null ? img : picture(path.substring(8)));
            } else if (path.startsWith("/pages/")) {
                String title = path.substring(7).replace('-', ' ');
                String html = "<html><head><title>" + title + "</title></head><body><h1>" + title
                        + "</h1><p>SwiftRyde page: " + title + ".</p></body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    status(0, "Stand-in backend error: " + e).toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonObject api(String service, Map<String, String> p, Map<String, byte[]> files) {
        switch (service) {
            case "riderLogin": return riderLogin(p);
            case "activateRider": return activateRider(p);
            case "resendMobileVerification": return resendMobileVerification(p);
            case "forgotPassword": return forgotPassword(p);
            case "getCountries": return list("countries", COUNTRIES, null, "country_id", "country_name");
            case "getStates": return list("states", STATES, p.get("country_id"), "state_id", "state_name");
            case "getCities": return list("cities", CITIES, p.get("state_id"), "city_id", "city_name");
            case "getLanguages": return status(1, "", "languages", languages(null), "genders", genders());
            case "getCMSpages": return cmsPages();
            case "getCancellationReasons": return reasons();
            case "getCompliments": return compliments();
            case "getDriverLocation": return driverLocation(p);
            case "cancelBooking": return cancelBooking(p);
            case "checkStatus": return checkStatus(p);
            case "logout": return logout(p);
            case "getLatestDestinations": return latestDestinations(p);
            default:
        }
        Rider r = riderOf(p);
        if (r == null) return status(0, "Your session has expired. Please sign in again");
        switch (service) {
            case "updateRiderProfile": return updateRiderProfile(r, p);
            case "profile": return status(1, "", "user", profileUser(r), "languages", languages(r.languages));
            case "deactivateUser":
                r.deactivated = true;
                r.ride = null;
                return status(1, "Your account has been deactivated");
            case "updateNotificationToken":
                r.notificationToken = p.get("firebase_token");
                r.deviceId = p.get("device_id");
                lastNotificationToken = r.notificationToken;
                return status(1, "Token updated");
            case "nearByCar": return status(1, "", "vehicles", nearbyVehicles(dbl(p.get("latitude")), dbl(p.get("longitude")), num(p.get("vehicle_type_id"))));
            case "getPromotionMessages": return promotionMessages(r);
            case "availPromotion": return availPromotion(r, p);
            case "getAvailedPromotions": return availedPromotions(r);
            case "getCarFares": return carFares(p);
            case "bookCar": return bookCar(r, p);
            case "scheduleRide": return scheduleRide(r, p);
            case "getRideInfo": return rideInfo(r);
            case "rateDriver": return rateDriver(r, p);
            case "getPastTrips": return trips(r.pastTrips, p, false);
            case "getUpcomingTrips": return trips(r.upcomingTrips, p, true);
            case "getFamilyTrips": return trips(r.familyTrips, p, false);
            case "getTripFareDetails": return tripFareDetails(r, p);
            case "editUpcomingTrip": return editUpcomingTrip(r, p);
            case "cancelUpcomingTrip": return cancelUpcomingTrip(r, p);
            case "getPaymentMethods": return paymentMethods(r);
            case "setDefaultPaymentMethod": return setDefaultPaymentMethod(r, p);
            case "deleteRiderCreditCard": return deleteCard(r, p);
            case "addCreditCard": return addCreditCard(r, p);
            case "isCardAdded": return status(1, "", "is_added", r.cards.isEmpty() ? 0 : 1);
            case "updatePhoto": return updatePhoto(r, p, files);
            case "getNotificationSettings": return status(1, "", "trip_notification", r.tripNotification, "promotion_notification", r.promotionNotification);
            case "updateNotificationSettings": return updateNotificationSettings(r, p);
            case "getFamilyMembers": return status(1, "", "members", familyMembers(r));
            case "addFamilyMember": return addFamilyMember(r, p);
            case "removeFamilyMember": return removeFamilyMember(r, p);
            case "resendFamilyInvitation": return resendFamilyInvitation(r, p);
            case "getInviteCode": return status(1, null, "referral_code", r.referralCode,
                    "invitation_help_url", page("free-trips"),
                    "promotional_message", "Invite your friends: they get a free first ride worth " + CURRENCY + "10.00, and so do you.");
            default: return status(0, "Unknown service " + service);
        }
    }

    // ---------------------------------------------------------------- sign-up, sign-in, account

    private JsonObject riderLogin(Map<String, String> p) {
        String mobile = p.get("mobile"), password = p.get("password");
        String socialId = p.get("social_network_id"), socialType = p.get("social_network_type");
        if (empty(mobile)) {
            if (empty(socialId)) return status(0, "Please enter your mobile number");
            for (Rider r : riders.values()) {
                if (socialId.equals(r.socialId) && (empty(socialType) || socialType.equals(r.socialType)) && r.registered()) {
                    if (r.deactivated) return status(0, "This account has been deactivated");
                    return signedIn(r, "Welcome back " + r.firstname);
                }
            }
            return status(1, "Please sign up with your mobile number", "is_registered", 0, "token", "",
                    "user", o("mobile_verification_code", ""));
        }
        Rider r = byMobile(fullNumber(mobile, p.get("phonecode")));
        if (!empty(password)) {
            if (r == null || !r.registered()) return status(0, "This number is not registered. Please sign up first");
            if (r.deactivated) return status(0, "This account has been deactivated");
            if (!password.equals(r.password)) return status(0, "The password you entered is incorrect");
            return signedIn(r, "Welcome back " + r.firstname);
        }
        if (r != null && r.registered()) {
            if (r.deactivated) return status(0, "This account has been deactivated");
            return status(1, "Please enter your password", "is_registered", 1, "token", "",
                    "user", o("id", r.id, "mobile", r.mobile, "phone_verified", 1, "is_phone_verified", 1,
                            "mobile_verification_code", ""));
        }
        if (r == null) r = newRider(fullNumber(mobile, p.get("phonecode")));
        r.code = newCode(r.code);
        if (!empty(socialId)) {
            r.socialId = socialId;
            r.socialType = socialType == null ? "" : socialType;
        }
        return status(1, "A verification code has been sent to " + r.mobile, "is_registered", 0,
                "token", r.token, "user", user(r), "languages", new JsonArray(), "payment_methods", new JsonArray());
    }

    private JsonObject activateRider(Map<String, String> p) {
        Rider r = byMobile(p.get("mobile"));
        if (r == null) r = riderOf(p);
        if (r == null) return status(0, "This number is not known. Please enter it again");
        String code = p.get("mobile_verification_code");
        if (!r.phoneVerified || !empty(r.code)) {
            if (code == null || !code.trim().equals(r.code)) return status(0, "The verification code is incorrect");
            r.phoneVerified = true;
            r.code = "";
        }
        if (!empty(p.get("social_network_id"))) {
            r.socialId = p.get("social_network_id");
            r.socialType = p.get("social_network_type") == null ? "" : p.get("social_network_type");
        }
        JsonObject res = signedIn(r, "Your number has been verified");
        res.addProperty("is_registered", r.registered() ? 1 : 0);
        return res;
    }

    private JsonObject resendMobileVerification(Map<String, String> p) {
        Rider r = byMobile(p.get("mobile"));
        if (r == null) return status(0, "This number is not known. Please enter it again");
        r.code = newCode(r.code);
        return status(1, "A new verification code has been sent to " + r.mobile, "mobile_verification_code", r.code);
    }

    private JsonObject forgotPassword(Map<String, String> p) {
        String email = p.get("email");
        if (empty(email)) return status(0, "Please enter your email");
        for (Rider r : riders.values()) {
            if (email.trim().equalsIgnoreCase(r.email)) return status(1, "We have sent a link to reset your password to " + r.email);
        }
        return status(0, "We could not find an account with this email");
    }

    private JsonObject updateRiderProfile(Rider r, Map<String, String> p) {
        if (!empty(p.get("firstname"))) r.firstname = p.get("firstname").trim();
        if (!empty(p.get("lastname"))) r.lastname = p.get("lastname").trim();
        if (!empty(p.get("email"))) r.email = p.get("email").trim();
        if (!empty(p.get("image"))) r.image = p.get("image").trim();
        if (!empty(p.get("password"))) r.password = p.get("password").trim();
        if (!empty(p.get("mobile"))) r.mobile = fullNumber(p.get("mobile"), "");
        if (!empty(p.get("country_id"))) r.countryId = num(p.get("country_id"));
        if (!empty(p.get("state_id"))) r.stateId = num(p.get("state_id"));
        if (!empty(p.get("city_id"))) r.cityId = num(p.get("city_id"));
        if (!empty(p.get("gender"))) r.gender = num(p.get("gender"));
        if (!empty(p.get("parent_referral_code"))) r.parentReferralCode = p.get("parent_referral_code").trim();
        if (p.get("languages") != null && !p.get("languages").trim().isEmpty()) {
            r.languages.clear();
            for (String id : p.get("languages").split(",")) {
                int i = num(id);
                if (i > 0 && !r.languages.contains(i)) r.languages.add(i);
            }
        }
        if (!empty(p.get("credit_card"))) {
            JsonObject c = JsonParser.parseString(p.get("credit_card")).getAsJsonObject();
            String error = addCard(r, str(c, "card_no"), str(c, "holder_name"), str(c, "expiry_month"), str(c, "expiry_year"), str(c, "zip_code"));
            if (error != null) return status(0, error);
        }
        return signedIn(r, "Your profile has been updated");
    }

    private JsonObject checkStatus(Map<String, String> p) {
        JsonObject res = status(1, "", "code", 0, "logout_required", 0, "force_logout_required", 0, "logout_message", "",
                "update_required", 0, "force_update_required", 0, "update_required_message", "");
        Rider r = riderOf(p);
        if (r != null) for (Map.Entry<String, JsonElement> e : r.status.entrySet()) res.add(e.getKey(), e.getValue());
        return res;
    }

    private JsonObject logout(Map<String, String> p) {
        Rider r = riderOf(p);
        if (r != null) {
            r.status.remove("logout_required");
            r.status.remove("force_logout_required");
        }
        return status(1, "You have been signed out");
    }

    private JsonObject signedIn(Rider r, String message) {
        r.sessionExpired = false;                                      // a new session
        JsonArray cards = new JsonArray();
        for (Card c : r.cards) cards.add(card(r, c));
        return status(1, message, "is_registered", 1, "token", r.token, "user", user(r),
                "languages", languages(r.languages), "payment_methods", cards);
    }

    private JsonObject user(Rider r) {
        return o("id", r.id, "firstname", r.firstname, "lastname", r.lastname, "email", r.email, "image", r.image,
                "mobile", r.mobile, "country_id", positive(r.countryId), "country_name", name(COUNTRIES, r.countryId, 1),
                "state_id", positive(r.stateId), "state_name", name(STATES, r.stateId, 2),
                "city_id", positive(r.cityId), "city_name", name(CITIES, r.cityId, 2), "gender", positive(r.gender), "language", 1,
                "phone_verified", r.phoneVerified ? 1 : 0, "is_phone_verified", r.phoneVerified ? 1 : 0,
                "email_verified", 0, "is_email_verified", 0, "average_rating", r.averageRating,
                "mobile_verification_code", r.code, "email_verification_code", "", "referral_code", r.referralCode,
                "secret_key", r.secretKey, "secret", r.secretKey, "user_type", 1);
    }

    private JsonObject profileUser(Rider r) {
        return o("id", r.id, "firstname", r.firstname, "lastname", r.lastname, "email", r.email, "image", r.image,
                "mobile", r.mobile, "user_type", 1, "average_rating", r.averageRating, "is_email_verified", 0,
                "is_phone_verified", r.phoneVerified ? 1 : 0, "social_network_type", empty(r.socialType) ? null : num(r.socialType),
                "social_network_id", r.socialId, "wallet_balance", CURRENCY + "0.00");
    }

    private JsonObject updatePhoto(Rider r, Map<String, String> p, Map<String, byte[]> files) {
        String key = files.containsKey("avatar") ? "avatar" : "picture";
        byte[] bytes = files.get(key);
        if (bytes == null || bytes.length == 0) return status(0, "No photo was received");
        String filename = p.get(key + "#filename");
        String ext = filename != null && filename.toLowerCase(Locale.ROOT).endsWith(".png") ? ".png" : ".jpg";
        String name = "avatar-" + r.id + "-" + (nextId++) + ext;
        images.put(name, bytes);
        r.image = image(name);
        return status(1, "Your photo has been updated", "avatar", r.image, "image", r.image);
    }

    private JsonObject updateNotificationSettings(Rider r, Map<String, String> p) {
        if (!empty(p.get("trip_notification"))) r.tripNotification = num(p.get("trip_notification"));
        if (!empty(p.get("promotion_notification"))) r.promotionNotification = num(p.get("promotion_notification"));
        return status(1, "Your settings have been saved", "trip_notification", r.tripNotification,
                "promotion_notification", r.promotionNotification);
    }

    // ---------------------------------------------------------------- home

    private JsonArray nearbyVehicles(double lat, double lng, int typeId) {
        double[][] offsets = {{0.0030, 0.0020}, {-0.0040, 0.0030}, {0.0020, -0.0050}};
        JsonArray list = new JsonArray();
        for (int i = 0; i < drivers.size(); i++) {
            Driver d = drivers.get(i);
            if (typeId > 0 && d.typeId != typeId) continue;
            double dLat = lat + offsets[i % 3][0], dLng = lng + offsets[i % 3][1];
            list.add(o("vehicle_id", d.vehicleId, "vehicle_name", d.vehicleName + " " + d.vehicleModel, "driver_id", d.id,
                    "firstname", d.firstname, "lastname", d.lastname, "gender", d.gender, "rating", String.valueOf(d.rating),
                    "car_type", TYPES[d.typeId - 1][1], "latitude", dLat, "longitude", dLng, "heading", 90.0 * i,
                    "average_rating", d.rating, "vehicle_image", image("car-" + d.typeId + ".png"), "vehicle_model", d.vehicleModel,
                    "model_year", d.modelYear, "color", d.color, "number_plate", d.plate, "persons_capacity", TYPES[d.typeId - 1][6],
                    "distance", round(km(lat, lng, dLat, dLng), 2), "map_marker", image("marker-" + d.typeId + ".png")));
        }
        return list;
    }

    private JsonObject promotionMessages(Rider r) {
        JsonArray list = new JsonArray();
        for (Object[] pr : PROMOTIONS) {
            if (r.availed.contains((Long) pr[0])) continue;
            list.add(o("promotion_id", pr[0], "promotion_code", pr[1], "title", pr[2], "heading", pr[3], "message", pr[4],
                    "button_text", pr[5], "button_type", pr[6], "button_url", page("offer-" + pr[0]),
                    "background_color", "#1E88E5", "foreground_color", "#FFFFFF", "promotion_image", image("offer-" + pr[0] + ".png"),
                    "is_availed", 0));
        }
        JsonObject unrated = r.unrated == null ? o("driver_id", 0, "booking_id", 0) : unratedDriver(r.unrated);
        return status(1, "", "promotion_messages", list, "unrated_driver", unrated);
    }

    private JsonObject availPromotion(Rider r, Map<String, String> p) {
        String id = p.get("promotion_id"), code = p.get("promotion_code");
        for (Object[] pr : PROMOTIONS) {
            boolean match = (!empty(id) && id.trim().equals(String.valueOf(pr[0])))
                    || (!empty(code) && !((String) pr[1]).isEmpty() && code.trim().equalsIgnoreCase((String) pr[1]));
            if (!match) continue;
            if ((Integer) pr[6] != 0) return status(0, "This offer can't be availed");
            if (!r.availed.add((Long) pr[0])) return status(0, "You have already availed this promotion");
            return status(1, "\"" + pr[2] + "\" has been added to your account: " + pr[3] + " your next rides", "code", 0,
                    "promotion_id", pr[0]);
        }
        return status(0, "This promo code is not valid");
    }

    private JsonObject availedPromotions(Rider r) {
        JsonArray list = new JsonArray();
        String until = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + 30L * 86400000L));
        for (Object[] pr : PROMOTIONS) {
            if (!r.availed.contains((Long) pr[0])) continue;
            list.add(o("promotion_id", pr[0], "title", pr[2], "price", 0, "upto_price", 10, "discount_percentage", pr[7],
                    "discount", pr[7], "valid_upto", until, "days_left", "30", "area", "All areas"));
        }
        return status(1, "", "promotions", list);
    }

    private JsonObject latestDestinations(Map<String, String> p) {
        Rider r = riderOf(p);
        JsonArray list = new JsonArray();
        if (r != null) {
            for (Object[] d : r.destinations) {
                list.add(o("address", d[0], "destination_latitude", d[1], "destination_longitude", d[2]));
            }
        }
        return status(1, "", "destination", list);
    }

    private JsonObject cmsPages() {
        JsonArray list = new JsonArray();
        for (String[] pg : PAGES) list.add(o("id", num(pg[0]), "slug", pg[1], "title", pg[2], "url", page(pg[1])));
        return status(1, "", "pages", list);
    }

    // ---------------------------------------------------------------- booking and riding

    private JsonObject carFares(Map<String, String> p) {
        List<double[]> points = points(p.get("waypoints"));
        if (points.size() < 2) return status(0, "Please choose a pickup and a drop-off location");
        double km = routeKm(points);
        int minutes = minutes(km);
        JsonArray types = new JsonArray();
        for (Object[] t : TYPES) {
            int id = (Integer) t[0];
            double[] f = fare(id, km, minutes);
            types.add(o("vehicle_type_id", id, "vehicle_type_name", t[1], "vehicle_type_image", image("type-" + id + ".png"),
                    "unselected_image", image("type-" + id + "-off.png"), "map_marker", image("marker-" + id + ".png"),
                    "time", (2 + id) + " min", "price", money(f[7]), "minEstimatedFares", money(f[7]),
                    "maxEstimatedFares", money(f[7] * 1.2), "minimum_fare", t[5], "per_min_amount", t[4], "price_per_km", t[3],
                    "currency", CURRENCY, "persons_capacity", t[6], "cabMessage", "", "waitingPrice", "0.50",
                    "vehicle_description", t[7], "engine_capacity", t[8],
                    "vehicles", nearbyVehicles(points.get(0)[0], points.get(0)[1], id)));
        }
        return status(1, "", "vehicle_types", types);
    }

    private JsonObject bookCar(Rider r, Map<String, String> p) {
        if (r.ride != null) return status(0, "You already have a ride in progress");
        if (points(p.get("waypoints")).size() < 2) return status(0, "Please choose a pickup and a drop-off location");
        int typeId = num(p.get("vehicle_type_id"));
        if (typeId < 1 || typeId > TYPES.length) return status(0, "Please choose a ride type");
        Driver d = null;
        for (Driver x : drivers) if (String.valueOf(x.id).equals(p.get("driver_id")) || (d == null && x.typeId == typeId)) d = x;
        Ride ride = newRide(r, p, d);
        JsonObject res = rideJson(ride, "Your ride has been booked. " + d.firstname + " is on the way");
        res.addProperty("booking_id", ride.id);
        return res;
    }

    private Ride newRide(Rider r, Map<String, String> p, Driver d) {
        Ride ride = new Ride();
        ride.id = nextId++;
        ride.rider = r;
        ride.driver = d;
        ride.typeId = d.typeId;
        ride.waypoints = p.get("waypoints");
        ride.points = points(ride.waypoints);
        double[] a = ride.points.get(0), b = ride.points.get(ride.points.size() - 1);
        ride.pickup = empty(p.get("pickup_location")) ? coords(a) : p.get("pickup_location");
        ride.destination = empty(p.get("destination_location")) ? coords(b) : p.get("destination_location");
        ride.memberId = empty(p.get("member_id")) ? "" : p.get("member_id");
        long cardId = (long) dbl(p.get("creditcard_id"));
        ride.paymentMode = cardId > 0 ? 1 : r.paymentType;
        ride.cardId = cardId > 0 ? cardId : r.defaultCardId;
        ride.createdAt = now("yyyy-MM-dd HH:mm:ss");
        ride.driverLat = a[0] + 0.006;
        ride.driverLng = a[1] + 0.004;
        ride.heading = bearing(ride.driverLat, ride.driverLng, a[0], a[1]);
        r.ride = ride;
        for (Iterator<Object[]> it = r.destinations.iterator(); it.hasNext(); ) if (it.next()[0].equals(ride.destination)) it.remove();
        r.destinations.add(0, new Object[]{ride.destination, b[0], b[1]});
        while (r.destinations.size() > 5) r.destinations.remove(5);
        return ride;
    }

    private JsonObject scheduleRide(Rider r, Map<String, String> p) {
        List<double[]> points = points(p.get("waypoints"));
        if (points.size() < 2) return status(0, "Please choose a pickup and a drop-off location");
        if (empty(p.get("arrival_date"))) return status(0, "Please choose a date and time");
        int typeId = num(p.get("vehicle_type_id"));
        if (typeId < 1 || typeId > TYPES.length) return status(0, "Please choose a ride type");
        Trip t = new Trip();
        t.id = nextId++;
        t.typeId = typeId;
        t.arrivalDate = p.get("arrival_date");
        t.waypoints = p.get("waypoints");
        t.pickup = empty(p.get("pickup_location")) ? coords(points.get(0)) : p.get("pickup_location");
        t.destination = empty(p.get("destination_location")) ? coords(points.get(points.size() - 1)) : p.get("destination_location");
        t.km = routeKm(points);
        t.minutes = minutes(t.km);
        t.fare = fare(typeId, t.km, t.minutes);
        r.upcomingTrips.add(t);
        return status(1, "Your ride has been scheduled for " + t.arrivalDate, "trip_id", t.id);
    }

    private JsonObject rideInfo(Rider r) {
        if (r.ride != null) return rideJson(r.ride, r.ride.state == 0 ? "Your driver is on the way" : "Your trip has started");
        if (r.unrated != null) return rideJson(r.unrated, "Your trip has ended. Please rate your driver");
        return status(0, "You have no active ride");
    }

    private JsonObject rideJson(Ride ride, String message) {
        double[] a = ride.points.get(0), b = ride.points.get(ride.points.size() - 1);
        Rider r = ride.rider;
        Driver d = ride.driver;
        double toPickup = km(ride.driverLat, ride.driverLng, a[0], a[1]);
        JsonObject booking = o("id", ride.id, "booking_no", "SR" + ride.id, "created_at", ride.createdAt, "updated_at", ride.createdAt,
                "driver_id", d.id, "rider_id", r.id, "vehicle_type_id", ride.typeId, "waypoints", ride.waypoints,
                "pickup_latitude", a[0], "pickup_longitude", a[1], "destination_latitude", b[0], "destination_longitude", b[1],
                "pickup_location", ride.pickup, "destination_location", ride.destination,
                "towards_destination", ride.state, "booking_status", ride.state + 1, "payment_mode", ride.paymentMode,
                "promotion_title", "", "city_id", r.cityId, "state_id", r.stateId, "country_id", r.countryId,
                "currency", CURRENCY, "family_member_id", ride.memberId, "arrival_time", minutes(toPickup) + " min",
                "arrival_date", ride.createdAt);
        JsonObject driver = o("driver_id", d.id, "firstname", d.firstname, "lastname", d.lastname, "mobile", d.mobile,
                "gender", d.gender, "languages", languages(toList(d.languages)), "latitude", ride.driverLat,
                "longitude", ride.driverLng, "heading", ride.heading, "email", d.email, "image", image("driver-" + d.id + ".png"),
                "distance", round(toPickup, 2), "vehicle_model", d.vehicleModel, "vehicle_name", d.vehicleName,
                "vehicle_color", d.color, "average_rating", round(d.rating, 1), "number_plate", d.plate,
                "map_marker", image("marker-" + d.typeId + ".png"));
        JsonObject res = status(1, message, "booking_details", booking, "driver_details", driver);
        if (ride.state == 2) res.add("unrated_driver", unratedDriver(ride));
        return res;
    }

    private JsonObject unratedDriver(Ride ride) {
        return o("driver_id", ride.driver.id, "booking_id", ride.id, "firstname", ride.driver.firstname,
                "lastname", ride.driver.lastname, "image", image("driver-" + ride.driver.id + ".png"),
                "pickup_location", ride.pickup, "destination_location", ride.destination, "waypoints", ride.waypoints,
                "total_fare", CURRENCY + money(ride.trip.fare[7]));
    }

    private JsonObject driverLocation(Map<String, String> p) {
        Ride ride = null;
        for (Rider r : riders.values()) {
            if (r.ride != null && String.valueOf(r.ride.driver.id).equals(p.get("driver_id"))) ride = r.ride;
        }
        if (ride == null) return status(0, "The driver is not on a ride");
        List<double[]> route = new ArrayList<>();
        route.add(new double[]{ride.driverLat, ride.driverLng});
        if (ride.state == 0) route.add(ride.points.get(0));
        else route.addAll(ride.points.subList(1, ride.points.size()));
        double[] next = route.get(1);
        // the driver covers a quarter of the way to the next point on each call
        ride.driverLat += (next[0] - ride.driverLat) * 0.25;
        ride.driverLng += (next[1] - ride.driverLng) * 0.25;
        ride.heading = bearing(route.get(0)[0], route.get(0)[1], next[0], next[1]);
        route.set(0, new double[]{ride.driverLat, ride.driverLng});
        JsonArray lines = new JsonArray();
        lines.add(polyline(route));
        return status(1, "", "driver_id", ride.driver.id, "latitude", ride.driverLat, "longitude", ride.driverLng,
                "heading", ride.heading, "waypoints", ride.waypoints, "polyline_points", lines.toString(), "is_driving", 1,
                "arrival_time", minutes(routeKm(route)) + " min");
    }

    private JsonObject reasons() {
        JsonArray list = new JsonArray();
        for (Object[] re : REASONS) list.add(o("id", re[0], "title", re[1], "show_input", re[2]));
        return status(1, "", "reasons", list);
    }

    private JsonObject cancelBooking(Map<String, String> p) {
        Rider owner = null;
        for (Rider r : riders.values()) if (r.ride != null && String.valueOf(r.ride.id).equals(p.get("booking_id"))) owner = r;
        if (owner == null) return status(0, "This ride can no longer be cancelled");
        if (owner.ride.state != 0) return status(0, "Your trip has already started");
        if (!"1".equals(p.get("confirmation_flag"))) {
            return status(2, "Are you sure you want to cancel this ride? " + owner.ride.driver.firstname + " is already on the way.",
                    "booking_id", owner.ride.id);
        }
        Trip t = tripOf(owner.ride);
        t.status = 4;
        t.fare = new double[8];
        (owner.ride.memberId.isEmpty() ? owner.pastTrips : owner.familyTrips).add(0, t);
        owner.ride = null;
        return status(1, "Your ride has been cancelled");
    }

    private JsonObject compliments() {
        JsonArray list = new JsonArray();
        for (String[] c : COMPLIMENTS) {
            list.add(o("id", num(c[0]), "title", c[1], "description", c[2], "image", image("compliment-" + c[0] + ".png")));
        }
        return status(1, "", "compliments", list);
    }

    private JsonObject rateDriver(Rider r, Map<String, String> p) {
        Ride ride = r.unrated;
        if (ride == null || !String.valueOf(ride.id).equals(p.get("booking_id"))) return status(0, "There is no trip to rate");
        double stars = dbl(p.get("ratings"));
        if (stars < 1 || stars > 5) return status(0, "Please choose a rating");
        Driver d = ride.driver;
        d.rating = (d.rating * d.ratings + stars) / (d.ratings + 1);
        d.ratings++;
        ride.trip.rating = (float) stars;
        ride.trip.note = p.get("note");
        ride.trip.complimentId = p.get("compliment_id");
        r.unrated = null;
        return status(1, "Thank you for rating " + d.firstname);
    }

    private void endRide(Rider r) {
        Ride ride = r.ride;
        ride.state = 2;
        double[] b = ride.points.get(ride.points.size() - 1);
        ride.driverLat = b[0];
        ride.driverLng = b[1];
        ride.trip = tripOf(ride);
        (ride.memberId.isEmpty() ? r.pastTrips : r.familyTrips).add(0, ride.trip);
        r.unrated = ride;
        r.ride = null;
    }

    private Trip tripOf(Ride ride) {
        Trip t = new Trip();
        t.id = ride.id;
        t.driver = ride.driver;
        t.typeId = ride.typeId;
        t.pickup = ride.pickup;
        t.destination = ride.destination;
        t.waypoints = ride.waypoints;
        t.dateTime = now("yyyy-MM-dd HH:mm");
        t.paymentMethod = ride.paymentMode;
        for (Card c : ride.rider.cards) if (ride.paymentMode == 1 && c.id == ride.cardId) t.cardNumber = masked(c);
        t.km = routeKm(ride.points);
        t.minutes = minutes(t.km);
        t.fare = fare(t.typeId, t.km, t.minutes);
        return t;
    }

    // ---------------------------------------------------------------- trips

    private JsonObject trips(List<Trip> trips, Map<String, String> p, boolean upcoming) {
        int offset = Math.max(0, num(p.get("offset"))), limit = empty(p.get("limit")) ? 50 : num(p.get("limit"));
        JsonArray list = new JsonArray();
        for (int i = offset; i < trips.size() && i < offset + limit; i++) {
            Trip t = trips.get(i);
            if (upcoming) {
                list.add(o("trip_id", t.id, "arrival_date", t.arrivalDate, "pickup_location", t.pickup,
                        "destination_location", t.destination, "vehicle_type_title", TYPES[t.typeId - 1][1],
                        "waypoints", t.waypoints, "vehicle_type_id", t.typeId, "currency", CURRENCY,
                        "min_fare", round(t.fare[7], 2), "max_fare", round(t.fare[7] * 1.2, 2)));
            } else {
                Driver d = t.driver;
                list.add(o("trip_id", t.id, "driver_id", d.id, "driver_name", d.firstname + " " + d.lastname,
                        "driver_rating", round(d.rating, 1), "driver_car", d.color + " " + d.vehicleName + " " + d.vehicleModel,
                        "trip_status", t.status, "destination_title", t.destination, "payment_method", t.paymentMethod,
                        "card_number", t.cardNumber, "fare", money(t.fare[7]), "route_image", image("route-" + t.id + ".png"),
                        "avatar", image("driver-" + d.id + ".png"), "trip_date_time", t.dateTime, "currency", CURRENCY));
            }
        }
        return status(1, "", "trips", list);
    }

    private JsonObject tripFareDetails(Rider r, Map<String, String> p) {
        Trip t = find(r.pastTrips, p.get("trip_id"));
        if (t == null) t = find(r.familyTrips, p.get("trip_id"));
        if (t == null) return status(0, "This trip was not found");
        double[] f = t.fare;
        JsonObject receipt = o("base_fare", f[0], "distance", t.status == 4 ? 0.0 : round(t.km, 1),
                "time", String.valueOf(t.status == 4 ? 0 : t.minutes), "price_per_min", f[2], "price_per_km", f[1],
                "minimum_fare", f[3], "promotion_discount", 0.0, "service_fee", f[4], "subtotal", money(f[5]),
                "total", money(f[7]), "cash", t.paymentMethod == 0 ? money(f[7]) : "0.00", "hst_tax", money(f[6]),
                "currency", CURRENCY, "hst_title", "HST (13%)");
        JsonArray help = new JsonArray();
        for (String[] h : TRIP_HELP) help.add(o("help_title", h[1], "help_url", page(h[0])));
        return status(1, "", "fare_details", receipt, "help", help);
    }

    private JsonObject editUpcomingTrip(Rider r, Map<String, String> p) {
        Trip t = find(r.upcomingTrips, p.get("trip_id"));
        if (t == null) return status(0, "This trip was not found");
        if (empty(p.get("arrival_date"))) return status(0, "Please choose a date and time");
        t.arrivalDate = p.get("arrival_date");
        return status(1, "Your trip has been moved to " + t.arrivalDate);
    }

    private JsonObject cancelUpcomingTrip(Rider r, Map<String, String> p) {
        Trip t = find(r.upcomingTrips, p.get("trip_id"));
        if (t == null) return status(0, "This trip was not found");
        r.upcomingTrips.remove(t);
        return status(1, "Your scheduled trip has been cancelled");
    }

    // ---------------------------------------------------------------- payment

    private JsonObject paymentMethods(Rider r) {
        JsonArray cards = new JsonArray();
        for (Card c : r.cards) cards.add(card(r, c));
        return status(1, "", "cards", cards, "payment_type", r.paymentType);
    }

    private JsonObject card(Rider r, Card c) {
        return o("type", 1, "card_id", c.id, "card_no", masked(c), "holder_name", c.holder, "expiry_month", c.month,
                "expiry_year", c.year, "is_default", r.paymentType == 1 && r.defaultCardId == c.id ? 1 : 0,
                "zip_code", empty(c.zip) || digits(c.zip).isEmpty() ? null : Long.parseLong(digits(c.zip)));
    }

    private JsonObject setDefaultPaymentMethod(Rider r, Map<String, String> p) {
        if (num(p.get("payment_type")) == 0) {
            r.paymentType = 0;
            return status(1, "Cash is now your payment method");
        }
        for (Card c : r.cards) {
            if (String.valueOf(c.id).equals(p.get("card_id"))) {
                r.paymentType = 1;
                r.defaultCardId = c.id;
                return status(1, "Your card ending in " + last4(c) + " is now your payment method");
            }
        }
        return status(0, "This card was not found");
    }

    private JsonObject deleteCard(Rider r, Map<String, String> p) {
        for (Card c : r.cards) {
            if (String.valueOf(c.id).equals(p.get("card_id"))) {
                r.cards.remove(c);
                if (r.defaultCardId == c.id) {
                    r.defaultCardId = 0;
                    r.paymentType = 0;
                }
                return status(1, "Your card ending in " + last4(c) + " has been deleted");
            }
        }
        return status(0, "This card was not found");
    }

    private JsonObject addCreditCard(Rider r, Map<String, String> p) {
        String error = addCard(r, p.get("card_no"), p.get("holder_name"), p.get("expiry_month"), p.get("expiry_year"), p.get("zip_code"));
        if (error != null) return status(0, error);
        return status(1, "Your card has been added", "card", card(r, r.cards.get(r.cards.size() - 1)));
    }

    /** Adds a card (the first one becomes the default payment method); returns an error message or null. */
    private String addCard(Rider r, String number, String holder, String month, String year, String zip) {
        String d = digits(number);
        if (d.length() < 12 || d.length() > 19) return "Please enter a valid card number";
        if (empty(holder)) return "Please enter the card holder's name";
        Card c = new Card();
        c.id = nextCardId++;
        c.number = d;
        c.holder = holder.trim();
        c.month = num(month);
        c.year = num(year);
        c.zip = zip;
        r.cards.add(c);
        if (r.cards.size() == 1) {
            r.defaultCardId = c.id;
            r.paymentType = 1;
        }
        return null;
    }

    // ---------------------------------------------------------------- family

    private JsonArray familyMembers(Rider r) {
        JsonArray list = new JsonArray();
        for (FamilyMember m : r.family) {
            list.add(o("family_rider_id", m.riderId, "member_phone_no", m.phone, "member_name", m.name, "invite_status", m.inviteStatus));
        }
        return list;
    }

    private JsonObject addFamilyMember(Rider r, Map<String, String> p) {
        JsonArray members = empty(p.get("family_members")) ? new JsonArray() : JsonParser.parseString(p.get("family_members")).getAsJsonArray();
        if (members.size() == 0) return status(0, "Please choose the family members to invite");
        for (JsonElement e : members) {
            String phone = str(e.getAsJsonObject(), "member_phone_no"), name = str(e.getAsJsonObject(), "member_name");
            if (member(r, phone) != null) continue;      // invited again
            FamilyMember m = new FamilyMember();
            m.phone = phone;
            m.name = name;
            Rider other = byMobile(phone);
            m.riderId = other == null ? 0 : other.id;
            r.family.add(m);
        }
        return status(1, "Your invitation has been sent", "sms_text", invitation(r));
    }

    private JsonObject removeFamilyMember(Rider r, Map<String, String> p) {
        FamilyMember m = member(r, p.get("member_phone_no"));
        if (m == null) return status(0, "This member is not in your family profile");
        r.family.remove(m);
        return status(1, m.name + " has been removed from your family profile");
    }

    private JsonObject resendFamilyInvitation(Rider r, Map<String, String> p) {
        if (member(r, p.get("member_phone_no")) == null) return status(0, "This member is not in your family profile");
        return status(1, "Your invitation has been sent again", "sms_text", invitation(r));
    }

    private String invitation(Rider r) {
        return (r.firstname == null ? "A friend" : r.firstname) + " invited you to join their family profile on SwiftRyde. "
                + "Sign up with this number to accept: " + page("family");
    }

    private FamilyMember member(Rider r, String phone) {
        for (FamilyMember m : r.family) if (!digits(phone).isEmpty() && sameNumber(m.phone, phone)) return m;
        return null;
    }

    // ---------------------------------------------------------------- helpers

    private Rider newRider(String mobile) {
        Rider r = new Rider();
        r.id = nextRiderId++;
        r.mobile = mobile;
        r.secretKey = "sk" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        r.token = "tk" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        r.referralCode = "RIDE" + r.id;
        riders.put(r.id, r);
        return r;
    }

    private String newCode(String previous) {
        String code;
        do {
            code = String.valueOf(1000 + random.nextInt(9000));
        } while (code.equals(previous));
        return code;
    }

    private Driver driver(long id, String first, String last, int typeId, String make, String model, String color,
                          String plate, double rating, int... languages) {
        Driver d = new Driver();
        d.id = id;
        d.vehicleId = 900 + id;
        d.firstname = first;
        d.lastname = last;
        d.typeId = typeId;
        d.gender = first.equals("Sarah") ? 2 : 1;
        d.vehicleName = make;
        d.vehicleModel = model;
        d.modelYear = "2021";
        d.color = color;
        d.plate = plate;
        d.rating = rating;
        d.languages = languages;
        d.mobile = "+1416555010" + id;
        d.email = first.toLowerCase(Locale.ROOT) + "@drivers.swiftryde.example";
        return d;
    }

    private Trip seedTrip(String destination, double km) {
        Trip t = new Trip();
        t.id = nextId++;
        t.driver = drivers.get(0);
        t.pickup = (String) PLACES[0][1];
        t.destination = destination;
        t.dateTime = now("yyyy-MM-dd HH:mm");
        t.km = km;
        t.minutes = minutes(km);
        t.fare = fare(1, km, t.minutes);
        return t;
    }

    private Rider need(String key) {
        Rider r = rider(key);
        if (r == null) throw new IllegalArgumentException("no rider " + key);
        return r;
    }

    private Rider byId(String id) {
        String d = digits(id);
        if (d.isEmpty() || d.length() > 12) return null;
        return riders.get(Long.parseLong(d));
    }

    private Rider riderOf(Map<String, String> p) {
        Rider r = byId(p.get("rider_id"));
        return r != null ? r : byId(p.get("user_id"));
    }

    /** Matches numbers written with or without the country code. */
    private Rider byMobile(String mobile) {
        if (digits(mobile).length() < 7) return null;
        for (Rider r : riders.values()) if (digits(r.mobile).equals(digits(mobile))) return r;
        for (Rider r : riders.values()) if (sameNumber(r.mobile, mobile)) return r;
        return null;
    }

    private Trip find(List<Trip> trips, String id) {
        for (Trip t : trips) if (String.valueOf(t.id).equals(id)) return t;
        return null;
    }

    private JsonArray languages(List<Integer> ids) {
        JsonArray list = new JsonArray();
        for (String[] l : LANGUAGES) {
            if (ids == null || ids.contains(Integer.parseInt(l[0]))) list.add(o("id", num(l[0]), "name", l[1], "symbol", l[2]));
        }
        return list;
    }

    private JsonArray genders() {
        JsonArray list = new JsonArray();
        for (String[] g : GENDERS) list.add(o("id", num(g[0]), "name", g[1]));
        return list;
    }

    private JsonObject list(String key, String[][] rows, String parent, String idKey, String nameKey) {
        JsonArray list = new JsonArray();
        for (String[] row : rows) {
            if (parent == null || row[1].equals(parent.trim())) list.add(o(idKey, num(row[0]), nameKey, row[row.length - 1]));
        }
        return status(1, "", key, list);
    }

    private String image(String name) {
        return "http://127.0.0.1:" + port + "/images/" + name;
    }

    private String page(String slug) {
        return "http://127.0.0.1:" + port + "/pages/" + slug;
    }

    static String masked(Card c) {
        return "**** **** **** " + last4(c);
    }

    static String last4(Card c) {
        return c.number.substring(c.number.length() - 4);
    }

}
