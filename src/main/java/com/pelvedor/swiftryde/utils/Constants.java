package com.pelvedor.swiftryde.utils;

public class Constants {

    /** Size (dp) of the car markers on the home map. */
    public static final float MARKER_WIDTH = 20f;
    public static final float MARKER_HEIGHT = 40f;

    /** Where CardActivity / PaymentOptionsActivity were opened from ("FLOW" extra, by ordinal). */
    public enum CARD_FLOW {
        TERMS,
        ARRIVING,
        INVITE,
        PAYMENT
    }
}
