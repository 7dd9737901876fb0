package com.pelvedor.swiftryde.models;

/**
 * A country of assets/country_codes.json (name, dial_code, country_code, flag) and the Room entity of
 * table `country` (the rider's current country: every asset entry has countryId 0, so it is a single row).
 */
public class Country implements Comparable<Country> {
    private int countryId;
    private String name;
    private String dial_code;
    private String country_code;
    private String flag;
    private int selectedIndex;

    public Country() {
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDial_code() {
        return dial_code;
    }

    public void setDial_code(String dial_code) {
        this.dial_code = dial_code;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int compareTo(Country other) {
        String mine = name == null ? "" : name;
        String theirs = other.name == null ? "" : other.name;
        return mine.compareTo(theirs);
    }
}
