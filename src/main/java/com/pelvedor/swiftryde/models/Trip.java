/*
 * Plain public holder of a trip's date-time, vehicle model and payment mode text.
 */
package com.pelvedor.swiftryde.models;

public class Trip {
    public String dateTime;
    public String vehicleModel;
    public String paymentMode;
}
