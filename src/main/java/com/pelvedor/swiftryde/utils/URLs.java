/*
 * Holds the base addresses for the API, places and web requests, plus relative paths for the
 * terms, privacy, help and sign-up pages.
 */
package com.pelvedor.swiftryde.utils;

public class URLs {

    /**
     * baseURL and placesURL are not final, so code can reassign them at runtime.
     */
    public static String baseURL = "https://api.example/api/";
    public static String placesURL = "https://maps.googleapis.com/maps/api/place/";
    public static final String webBaseURL = "https://carpool.example/";

    public static final String AsoftLink = "https://www.devstudio.example/";


    public static final String Terms_Policy = "/terms-conditions";
    public static final String Privacy_Policy = "/privacy-policy";
    public static final String Help = "/faqs";
    public static final String SINGUP_WEB = "/rider-overview";


}
