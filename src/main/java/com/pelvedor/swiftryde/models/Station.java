/*
 * Holds an address label and whether a real address was set; both are fixed at construction.
 */
package com.pelvedor.swiftryde.models;

public class Station {
    private String address;
    private boolean hasAddress;

    public Station(String address, boolean hasAddress) {
        this.address = address;
        this.hasAddress = hasAddress;
    }

    public String getAddress() {
        return address;
    }

    public boolean isHasAddress() {
        return hasAddress;
    }
}
