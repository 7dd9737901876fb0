/*
 * Holds the rider's profile and account fields under names matching the server's snake_case JSON
 * keys, so Gson maps them without annotations. Every field but pid is a reference type, so keys
 * missing from the JSON leave it null, and only id has a starting value, 0L. Getters and setters
 * pass values through with no checks.
 */
package com.pelvedor.swiftryde.models;

/**
 * The signed-in rider: Gson target of "user" (SignInResponse) and the Room entity of table `user`
 * (see db/AppDatabase_Impl, db/RiderDao_Impl).
 */
public class RiderModel {
    /**
     * Local row key, kept apart from the server's id; stays 0 until set.
     */
    private int pid;
    /**
     * Starts at 0L, so getId is non-null unless the JSON sends an explicit null; SendTokenToServer
     * sends it as text.
     */
    private Long id = 0L;
    /**
     * secret and secret_key are separate fields; SendTokenToServer sends secret_key along with the
     * notification token.
     */
    private String secret;
    private String firstname;
    private String lastname;
    /**
     * Country, city and state each arrive as an id plus a display name, and each is set
     * independently.
     */
    private Integer country_id;
    private String country_name;
    private Integer city_id;
    private String city_name;
    private Integer state_id;
    private String state_name;
    private String mobile;
    private String email;
    private String image;
    private Integer gender;
    /**
     * The verification flags are kept as the Integer values received, not as booleans, and may be
     * null.
     */
    private Integer phone_verified;
    private Integer email_verified;
    /**
     * Verification and referral codes are stored as plain strings, exactly as received.
     */
    private String mobile_verification_code;
    private String email_verification_code;
    private String referral_code;
    private String secret_key;
    /**
     * An Integer value, not a LanguageModel object.
     */
    private Integer language;
    /**
     * Null when the key is absent, so callers that unbox it must check first.
     */
    private Double average_rating;

    /**
     * Gson uses this no-arg constructor, so the field defaults above apply.
     */
    public RiderModel() {
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public Integer getCountry_id() {
        return country_id;
    }

    public void setCountry_id(Integer country_id) {
        this.country_id = country_id;
    }

    public String getCountry_name() {
        return country_name;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    public Integer getCity_id() {
        return city_id;
    }

    public void setCity_id(Integer city_id) {
        this.city_id = city_id;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public Integer getState_id() {
        return state_id;
    }

    public void setState_id(Integer state_id) {
        this.state_id = state_id;
    }

    public String getState_name() {
        return state_name;
    }

    public void setState_name(String state_name) {
        this.state_name = state_name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Holds whatever string the server sends; nothing here checks it.
     */
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public Integer getPhone_verified() {
        return phone_verified;
    }

    public void setPhone_verified(Integer phone_verified) {
        this.phone_verified = phone_verified;
    }

    public Integer getEmail_verified() {
        return email_verified;
    }

    public void setEmail_verified(Integer email_verified) {
        this.email_verified = email_verified;
    }

    public String getMobile_verification_code() {
        return mobile_verification_code;
    }

    public void setMobile_verification_code(String mobile_verification_code) {
        this.mobile_verification_code = mobile_verification_code;
    }

    public String getEmail_verification_code() {
        return email_verification_code;
    }

    public void setEmail_verification_code(String email_verification_code) {
        this.email_verification_code = email_verification_code;
    }

    public String getReferral_code() {
        return referral_code;
    }

    public void setReferral_code(String referral_code) {
        this.referral_code = referral_code;
    }

    public String getSecret_key() {
        return secret_key;
    }

    public void setSecret_key(String secret_key) {
        this.secret_key = secret_key;
    }

    public Integer getLanguage() {
        return language;
    }

    public void setLanguage(Integer language) {
        this.language = language;
    }

    public Double getAverage_rating() {
        return average_rating;
    }

    public void setAverage_rating(Double average_rating) {
        this.average_rating = average_rating;
    }
}
