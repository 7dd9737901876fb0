/*
 * Part of the stand-in for the SwiftRyde rider backend (see RiderBackend): what it holds (countries,
 * languages, ride types, places, offers, ...), the Google Places answers, and plain helpers (JSON, form and
 * multipart bodies, distances, fares, encoded polylines).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class BackendSupport {

    private BackendSupport() {
    }

    public static final String[][] COUNTRIES = {{"1", "Canada"}, {"2", "Pakistan"}, {"3", "United States"}, {"4", "United Kingdom"}};
    public static final String[][] STATES = {   // id, country id, name
            {"11", "1", "Ontario"}, {"12", "1", "British Columbia"}, {"13", "1", "Quebec"},
            {"21", "2", "Punjab"}, {"22", "2", "Sindh"},
            {"31", "3", "New York"}, {"32", "3", "California"},
            {"41", "4", "England"}, {"42", "4", "Scotland"}};
    public static final String[][] CITIES = {   // id, state id, name
            {"111", "11", "Toronto"}, {"112", "11", "Ottawa"}, {"121", "12", "Vancouver"}, {"122", "12", "Victoria"},
            {"131", "13", "Montreal"}, {"132", "13", "Quebec City"}, {"211", "21", "Lahore"}, {"212", "21", "Rawalpindi"},
            {"221", "22", "Karachi"}, {"222", "22", "Hyderabad"}, {"311", "31", "New York City"}, {"312", "31", "Buffalo"},
            {"321", "32", "Los Angeles"}, {"322", "32", "San Francisco"}, {"411", "41", "London"}, {"412", "41", "Manchester"},
            {"421", "42", "Edinburgh"}, {"422", "42", "Glasgow"}};
    public static final String[][] LANGUAGES = {{"1", "English", "en"}, {"2", "French", "fr"}, {"3", "Urdu", "ur"}, {"4", "Arabic", "ar"}, {"5", "Spanish", "es"}};
    public static final String[][] GENDERS = {{"1", "Male"}, {"2", "Female"}, {"3", "Other"}};
    public static final Object[][] TYPES = {    // id, name, base, per km, per min, minimum, seats, description, engine
            {1, "Economy", 2.50, 1.20, 0.25, 5.00, "4", "Affordable everyday rides", "1.8L"},
            {2, "Comfort", 3.50, 1.60, 0.35, 7.00, "4", "Newer cars with extra legroom", "2.4L"},
            {3, "XL", 5.00, 2.10, 0.45, 10.00, "6", "Rides for groups up to 6", "3.5L"}};
    public static final double SERVICE_FEE = 1.00, HST = 0.13;
    public static final String CURRENCY = "$";
    public static final Object[][] PLACES = {   // place id, name, address, lat, lng
            {"place-cn-tower", "CN Tower", "290 Bremner Blvd, Toronto, ON M5V 3L9, Canada", 43.6426, -79.3871},
            {"place-union-station", "Union Station", "65 Front St W, Toronto, ON M5J 1E6, Canada", 43.6453, -79.3806},
            {"place-pearson", "Toronto Pearson International Airport", "6301 Silver Dart Dr, Mississauga, ON L5P 1B2, Canada", 43.6777, -79.6248},
            {"place-rom", "Royal Ontario Museum", "100 Queens Park, Toronto, ON M5S 2C6, Canada", 43.6677, -79.3948},
            {"place-eaton-centre", "CF Toronto Eaton Centre", "220 Yonge St, Toronto, ON M5B 2H1, Canada", 43.6544, -79.3807},
            {"place-high-park", "High Park", "1873 Bloor St W, Toronto, ON M6R 2Z3, Canada", 43.6465, -79.4637},
            {"place-distillery", "Distillery District", "55 Mill St, Toronto, ON M5A 3C4, Canada", 43.6503, -79.3596}};
    public static final Object[][] PROMOTIONS = {   // id, code, title, heading, message, button text, button type (0 avail, 1 link), discount %
            {1L, "WELCOME20", "Welcome offer", "20% off", "Get 20% off your next 3 rides.", "Avail", 0, 20},
            {2L, "WEEKEND10", "Weekend rides", "10% off", "10% off every ride this weekend.", "Avail", 0, 10},
            {3L, "", "Refer a friend", "Free rides", "Invite friends and ride free.", "Learn more", 1, 0}};
    public static final String[][] COMPLIMENTS = {{"1", "Great conversation", "Friendly and fun to talk to"},
            {"2", "Expert navigation", "Knew the best route"}, {"3", "Clean car", "Spotless and comfortable"},
            {"4", "Smooth driving", "Safe and relaxed ride"}};
    public static final Object[][] REASONS = {{1, "Driver is taking too long", 0}, {2, "I changed my plans", 0},
            {3, "Booked by mistake", 0}, {4, "Other", 1}};
    public static final String[][] PAGES = {{"1", "terms-conditions", "Terms and Conditions"}, {"2", "privacy-policy", "Privacy Policy"},
            {"3", "copyright", "Copyright"}, {"4", "software-licences", "Software Licences"}};
    public static final String[][] TRIP_HELP = {{"lost-item", "I lost an item"}, {"fare-review", "I was charged incorrectly"},
            {"driver-feedback", "My driver was unprofessional"}};
    private static final int[] PICTURE_COLOURS = {0xE53935, 0x8E24AA, 0x3949AB, 0x039BE5, 0x00897B, 0x7CB342, 0xF9A825, 0xEF6C00};

    /** The picture served for a name under /images/ that holds none: a 48×48 square of one colour, told apart by the
     *  name (the next id, the next colour), grey for an unselected ("-off") ride type. */
    public static byte[] picture(String name) throws IOException {
        int sum = 0;
        for (char c : name.toCharArray()) sum += c;
        int rgb = name.contains("-off") ? 0xBDBDBD : PICTURE_COLOURS[sum % PICTURE_COLOURS.length];
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- Google Places stand-in

    static JsonObject autocomplete(String input) {
        if (input == null || input.trim().isEmpty()) return o("status", "INVALID_REQUEST", "predictions", new JsonArray());
        JsonArray list = new JsonArray();
        String q = input.trim().toLowerCase(Locale.ROOT);
        for (Object[] pl : PLACES) {
            String description = pl[1] + ", " + pl[2];
            // Unlike the Places service, predictions here come only from the fixed PLACES table.
            // They are matched by a case-insensitive substring of "name, address" and returned in
            // table order, with no ranking or location bias.
            if (!description.toLowerCase(Locale.ROOT).contains(q)) continue;
            list.add(o("place_id", pl[0], "description", description,
                    "structured_formatting", o("main_text", pl[1], "secondary_text", pl[2])));
        }
        // An input that matches none of the rows, such as "zzz", gives ZERO_RESULTS with an empty
        // predictions array.
        return o("status", list.size() == 0 ? "ZERO_RESULTS" : "OK", "predictions", list);
    }

    /**
     * Only the place ids in PLACES resolve; any other id gives NOT_FOUND. A found place carries
     * just place_id, name, formatted_address and geometry.location, fewer fields than a Places
     * details result holds.
     */
    static JsonObject details(String placeId) {
        for (Object[] pl : PLACES) {
            if (pl[0].equals(placeId)) {
                return o("status", "OK", "result", o("place_id", pl[0], "name", pl[1], "formatted_address", pl[2],
                        "geometry", o("location", o("lat", pl[3], "lng", pl[4]))));
            }
        }
        return o("status", "NOT_FOUND");
    }

    // ---------------------------------------------------------------- helpers

    /** "+<country code><number>", from a number that may or may not carry its country code. */
    static String fullNumber(String mobile, String phonecode) {
        String m = mobile.trim(), d = digits(m), pc = digits(phonecode);
        if (m.startsWith("+") || pc.isEmpty() || (d.startsWith(pc) && d.length() - pc.length() >= 7)) return "+" + d;
        while (d.startsWith("0")) d = d.substring(1);
        return "+" + pc + d;
    }

    /** The same phone number, written with or without the country code. */
    static boolean sameNumber(String a, String b) {
        String x = digits(a), y = digits(b);
        return x.equals(y) || (Math.min(x.length(), y.length()) >= 7 && (x.endsWith(y) || y.endsWith(x)));
    }

    static String name(String[][] rows, int id, int column) {
        for (String[] row : rows) if (row[0].equals(String.valueOf(id))) return row[column];
        return null;
    }

    static List<Integer> toList(int[] ids) {
        List<Integer> list = new ArrayList<>();
        for (int i : ids) list.add(i);
        return list;
    }

    /** {base, per km, per min, minimum, service fee, subtotal, hst, total} */
    static double[] fare(int typeId, double km, int minutes) {
        Object[] t = TYPES[typeId - 1];
        double base = (Double) t[2], perKm = (Double) t[3], perMin = (Double) t[4], minimum = (Double) t[5];
        double subtotal = round(Math.max(minimum, base + km * perKm + minutes * perMin) + SERVICE_FEE, 2);
        double hst = round(subtotal * HST, 2);
        return new double[]{base, perKm, perMin, minimum, SERVICE_FEE, subtotal, hst, round(subtotal + hst, 2)};
    }

    /** Minutes at an average 30 km/h, at least one. */
    static int minutes(double km) {
        return Math.max(1, (int) Math.round(km * 2));
    }

    static List<double[]> points(String waypoints) {
        List<double[]> list = new ArrayList<>();
        if (empty(waypoints)) return list;
        try {
            for (JsonElement e : JsonParser.parseString(waypoints).getAsJsonArray()) {
                JsonObject pt = e.getAsJsonObject();
                list.add(new double[]{pt.get("latitude").getAsDouble(), pt.get("longitude").getAsDouble()});
            }
        } catch (RuntimeException e) {
            list.clear();
        }
        return list;
    }

    static double routeKm(List<double[]> points) {
        double km = 0;
        for (int i = 1; i < points.size(); i++) km += km(points.get(i - 1)[0], points.get(i - 1)[1], points.get(i)[0], points.get(i)[1]);
        return km;
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double bearing(double lat1, double lng1, double lat2, double lng2) {
        double deg = Math.toDegrees(Math.atan2((lng2 - lng1) * Math.cos(Math.toRadians(lat1)), lat2 - lat1));
        return round((deg + 360) % 360, 1);
    }

    /** Google's encoded polyline format, as PolyUtil.decode reads it. */
    static String polyline(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] pt : points) {
            long lat = Math.round(pt[0] * 1e5), lng = Math.round(pt[1] * 1e5);
            encode(lat - lastLat, sb);
            encode(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    static void encode(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    static String coords(double[] pt) {
        return String.format(Locale.US, "%.5f, %.5f", pt[0], pt[1]);
    }

    static String money(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    static double round(double d, int places) {
        double f = Math.pow(10, places);
        return Math.round(d * f) / f;
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    static Integer positive(int i) {
        return i > 0 ? i : null;
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty() || s.trim().equals("null");
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    static int num(String s) {
        try {
            return s == null ? 0 : (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double dbl(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /** {"status": s, "message": m, k1: v1, ...} */
    static JsonObject status(int status, String message, Object... more) {
        JsonObject j = o("status", status, "message", message);
        for (int i = 0; i < more.length; i += 2) put(j, (String) more[i], more[i + 1]);
        return j;
    }

    /** A JSON object from key/value pairs; null values are left out (the models keep their defaults). */
    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) put(j, (String) kv[i], kv[i + 1]);
        return j;
    }

    static void put(JsonObject j, String key, Object v) {
        if (v == null) return;
        if (v instanceof JsonElement) j.add(key, (JsonElement) v);
        else if (v instanceof Number) j.addProperty(key, (Number) v);
        else if (v instanceof Boolean) j.addProperty(key, (Boolean) v);
        else j.addProperty(key, v.toString());
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** multipart/form-data: text parts go to params; file parts to files (their filename to params "name#filename"). */
    static void parseMultipart(byte[] body, String contentType, Map<String, String> params, Map<String, byte[]> files) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) return;
        String delimiter = "--" + bm.group(1);
        String s = new String(body, StandardCharsets.ISO_8859_1);    // one char per byte
        int pos = s.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            int next = s.indexOf(delimiter, start);
            if (next < 0 || s.startsWith("--", start)) break;
            String part = s.substring(start, next);
            if (part.startsWith("\r\n")) part = part.substring(2);
            if (part.endsWith("\r\n")) part = part.substring(0, part.length() - 2);
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd >= 0) {
                String headers = part.substring(0, headerEnd);
                byte[] content = part.substring(headerEnd + 4).getBytes(StandardCharsets.ISO_8859_1);
                String name = attribute(headers, "name"), filename = attribute(headers, "filename");
                if (name != null && filename != null) {
                    files.put(name, content);
                    params.put(name + "#filename", filename);
                } else if (name != null) {
                    params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    static String attribute(String headers, String key) {
        Matcher m = Pattern.compile("(?i)(?<![a-z])" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
