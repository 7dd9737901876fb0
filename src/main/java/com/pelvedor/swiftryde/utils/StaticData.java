/*
 * Keeps one process-wide, mutable list of places in a static field.
 */
package com.pelvedor.swiftryde.utils;

import com.pelvedor.swiftryde.models.PlaceAutocompleteCustom;

import java.util.ArrayList;

public class StaticData {
    public static ArrayList<PlaceAutocompleteCustom> historyList = new ArrayList<>();
}
