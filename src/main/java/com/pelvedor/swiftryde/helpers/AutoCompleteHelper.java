package com.pelvedor.swiftryde.helpers;

import com.pelvedor.swiftryde.AppController;

/**
 * Stops place look-ups a screen no longer waits for.
 */
public class AutoCompleteHelper {

    private static AutoCompleteHelper autoCompleteHelper;

    public static AutoCompleteHelper getInstance() {
        if (autoCompleteHelper == null) {
            autoCompleteHelper = new AutoCompleteHelper();
        }
        return autoCompleteHelper;
    }

    /**
     * The suggestions list is put away (map moved, sheet moved, screen left): drop the suggestions still on their way.
     */
    public void destructor() {
        AppController.getInstance().cancelPendingRequests(PlacesHelper.AUTOCOMPLETE_TAG);
    }

    /**
     * The screen is no longer shown: drop the place details still on their way, so they pick nothing for it.
     */
    public void resetAddLocationListener() {
        AppController.getInstance().cancelPendingRequests(PlacesHelper.DETAILS_TAG);
    }
}
