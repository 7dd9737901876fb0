/*
 * Finds the device's country region code, upper-cased. It tries three sources in turn: the SIM's
 * own phone number parsed with libphonenumber, then the network country, then the configured
 * locale's country.
 */
package com.pelvedor.swiftryde.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

public class PhoneMethods {
    public static String getCountryRegionFromPhone(Context context){
        TelephonyManager manager = null;
        // Without this permission the manager stays null, so both telephony sources are skipped
        // and only the locale is used.
        if(context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
            manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        String countryCode = null;
        if(manager != null){
            String phoneNumber = manager.getLine1Number();
            // Empty numbers and all-zero placeholders such as "0000" carry no country, so they are
            // not parsed.
            if(!TextUtils.isEmpty(phoneNumber) && !phoneNumber.matches("^0*$")){
                countryCode = parseNumber(phoneNumber);
            }
        }
        // Fall back to the network country, then to the device locale
        if (countryCode == null) {
            if (manager != null) {
                countryCode = manager.getNetworkCountryIso();
            }
            // The network country can be an empty string as well as null, for example with no
            // network, so both cases fall through to the locale.
            if (TextUtils.isEmpty(countryCode)) {
                countryCode = context.getResources().getConfiguration().locale.getCountry();
            }
        }
        if (countryCode != null) {
            return countryCode.toUpperCase();
        }
        return null;
    }

    /**
     * Returns the region code for a number written with a leading "+", or null when parsing fails.
     */
    private static String parseNumber(String phoneNumber){
        if (phoneNumber == null) {
            return null;
        }
        String countryCode = null;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            PhoneNumber numberProto = phoneUtil.parse(phoneNumber, null); // No default region: number must be in international format
            countryCode = phoneUtil.getRegionCodeForNumber(numberProto);
        } catch (NumberParseException e) {
            countryCode = null;
        }
        if (countryCode == null) {
            return null;
        }
        return countryCode;
    }
}
