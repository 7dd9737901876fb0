// Stand-in for Google Play services Maps: Marker, a marker placed on a GoogleMap (not served with the support library; needs the Google Play services app).
package com.google.android.gms.maps.model;

public final class Marker {

    private LatLng position;
    private float anchorU;
    private float anchorV;
    private float rotation;
    private boolean visible = true;
    private Object tag;
    private String title;
    private boolean removed;

    /** Made by GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        // Icon and flat are dropped here; Google Maps keeps both and draws the marker with them.
        this.position = options.position;
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
        this.rotation = options.rotation;
        this.title = options.title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setAnchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    /** No info window is drawn here. */
    public void showInfoWindow() {
    }

    /** Takes the marker off its map. */
    public void remove() {
        removed = true;
    }

    /** Whether remove() was called; GoogleMap drops removed markers. */
    public boolean isRemoved() {
        return removed;
    }
}
