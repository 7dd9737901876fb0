package com.pelvedor.swiftryde.models;

import com.google.android.gms.maps.model.LatLng;

/** A row of the place lists (PlacesAdapter): a Places suggestion, a latest destination, Home, Work, ... */
public class PlaceAutocompleteCustom {

    public enum Type {
        SUGGESTION_ADDRESS,
        HISTORY_ADDRESS,
        ADD_HOME,
        HOME,
        ADD_WORK,
        WORK,
        CHOOSE_MAP
    }

    public CharSequence placeId;
    public CharSequence description;
    public Type type;
    public LatLng latLng;

    public PlaceAutocompleteCustom(CharSequence placeId, CharSequence description, Type type) {
        this.placeId = placeId;
        this.description = description;
        this.type = type;
    }

    /** A latest destination (getLatestDestinations): known position, no Places id. */
    public PlaceAutocompleteCustom(String address, Type type, LatLng latLng) {
        this.placeId = "";
        this.description = address;
        this.type = type;
        this.latLng = latLng;
    }

    @Override
    public String toString() {
        return description == null ? "" : description.toString();
    }
}
