/*
 * Holds one trip's details as Gson maps them from a response: bike identity and images, pickup and
 * drop points with coordinates, timing, cost estimates and cost lines, rating attributes and an
 * access code. Nothing here is computed; each getter returns the stored field and each setter
 * replaces it, so the object is only as complete as the JSON that filled it. Fields named with an
 * m prefix have getters without it, while snake_case fields keep their underscores in accessor
 * names, for example getBooking_id and getDrop_point_lat.
 */
package com.weldevel.app.models.TripStatus;

import com.google.gson.annotations.SerializedName;
import com.weldevel.app.models.Notifications.EndTripNotification.EndTripNotification.RatingAttributes;
import com.weldevel.app.models.Notifications.EndTripNotification.EndTripNotification.TripCost;
import com.weldevel.app.models.Notifications.EndTripNotification.EndTripNotification.TripDetails;
import com.weldevel.app.models.selectdestination.WalletLimit;

import java.util.ArrayList;
import java.util.List;

public class TripData {

    /**
     * Kept apart from bike_image below; the two come from different JSON keys and neither falls
     * back to the other.
     */
    @SerializedName("bike_imgae_url")
    private String mBikeImgaeUrl;

    @SerializedName("bike_model")
    private String mBikeModel;

    @SerializedName("msg")
    private String mMsg;

    /**
     * RatingAttributes, TripCost and TripDetails are nested types of the end-trip notification
     * model, so a trip status response and that notification reuse the same classes.
     */
    @SerializedName("rating_attributes")
    private RatingAttributes mRatingAttributes;

    /**
     * A wrapper Long, so an absent or null trip_start_time stays null rather than becoming 0;
     * callers must check it before unboxing. This class does not fix its unit.
     */
    @SerializedName("trip_start_time")
    private Long trip_start_time;

    @SerializedName("status")
    private String mStatus;

    @SerializedName("trip_cost")
    private List<TripCost> mTripCost;

    @SerializedName("trip_details")
    private TripDetails mTripDetails;

    /**
     * Declared as ArrayList while mTripCost is a List; Gson builds an ArrayList for either, and
     * getEst_cost hands out the stored list itself, so edits by a caller change this object.
     */
    @SerializedName("est_cost")
    private ArrayList<WalletLimit> est_cost;

    @SerializedName("access_code")
    private String access_code;

    /**
     * All coordinates are strings as sent in the JSON, so map code has to parse them into numbers
     * and should expect null when a key is missing.
     */
    @SerializedName("drop_point_lng")
    private String drop_point_lng;

    @SerializedName("pickup_point_lat")
    private String pickup_point_lat;

    /**
     * Text here, unlike the Long booking id in the SelectBike model, so the two cannot be compared
     * without converting one of them.
     */
    @SerializedName("booking_id")
    private String booking_id;

    @SerializedName("pickup_point_lng")
    private String pickup_point_lng;

    @SerializedName("pickup_point")
    private String pickup_point;

    @SerializedName("approx_time")
    private String approx_time;

    @SerializedName("bike_lat")
    private String bike_lat;

    @SerializedName("drop_point")
    private String drop_point;

    /**
     * approx_charges and approx_time are display strings; this class applies no parsing or unit to
     * them.
     */
    @SerializedName("approx_charges")
    private String approx_charges;

    @SerializedName("bike_image")
    private String bike_image;

    @SerializedName("bike_lng")
    private String bike_lng;

    @SerializedName("distance")
    private String distance;

    @SerializedName("drop_point_lat")
    private String drop_point_lat;

    @SerializedName("number_plate")
    private String number_plate;

    /**
     * A wrapper Long like trip_start_time; getBikeId returns null, not 0, when bike_id was absent.
     */
    @SerializedName("bike_id")
    private Long mBikeId;

    public Long getBikeId() {
        return mBikeId;
    }

    public void setBikeId(Long bikeId) {
        mBikeId = bikeId;
    }

    public String getBikeImgaeUrl() {
        return mBikeImgaeUrl;
    }

    public void setBikeImgaeUrl(String bikeImgaeUrl) {
        mBikeImgaeUrl = bikeImgaeUrl;
    }

    public String getBikeModel() {
        return mBikeModel;
    }

    public void setBikeModel(String bikeModel) {
        mBikeModel = bikeModel;
    }

    public String getMsg() {
        return mMsg;
    }

    public void setMsg(String msg) {
        mMsg = msg;
    }

    public RatingAttributes getRatingAttributes() {
        return mRatingAttributes;
    }

    public void setRatingAttributes(RatingAttributes ratingAttributes) {
        mRatingAttributes = ratingAttributes;
    }

    public Long getTrip_start_time() {
        return trip_start_time;
    }

    public void setTrip_start_time(Long trip_start_time) {
        this.trip_start_time = trip_start_time;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    /**
     * Returns the list Gson created, not a copy; it is null when trip_cost was missing.
     */
    public List<TripCost> getTripCost() {
        return mTripCost;
    }

    public void setTripCost(List<TripCost> tripCost) {
        mTripCost = tripCost;
    }

    public TripDetails getTripDetails() {
        return mTripDetails;
    }

    public void setTripDetails(TripDetails tripDetails) {
        mTripDetails = tripDetails;
    }

    public ArrayList<WalletLimit> getEst_cost() {
        return est_cost;
    }

    /**
     * Stores the caller's list by reference, replacing any list read from the JSON.
     */
    public void setEst_cost(ArrayList<WalletLimit> est_cost) {
        this.est_cost = est_cost;
    }

    public String getAccess_code() {
        return access_code;
    }

    public void setAccess_code(String access_code) {
        this.access_code = access_code;
    }

    public String getDrop_point_lng() {
        return drop_point_lng;
    }

    public void setDrop_point_lng(String drop_point_lng) {
        this.drop_point_lng = drop_point_lng;
    }

    public String getPickup_point_lat() {
        return pickup_point_lat;
    }

    public void setPickup_point_lat(String pickup_point_lat) {
        this.pickup_point_lat = pickup_point_lat;
    }

    public String getBooking_id() {
        return booking_id;
    }

    public void setBooking_id(String booking_id) {
        this.booking_id = booking_id;
    }

    public String getPickup_point_lng() {
        return pickup_point_lng;
    }

    public void setPickup_point_lng(String pickup_point_lng) {
        this.pickup_point_lng = pickup_point_lng;
    }

    public String getPickup_point() {
        return pickup_point;
    }

    public void setPickup_point(String pickup_point) {
        this.pickup_point = pickup_point;
    }

    public String getApprox_time() {
        return approx_time;
    }

    public void setApprox_time(String approx_time) {
        this.approx_time = approx_time;
    }

    public String getBike_lat() {
        return bike_lat;
    }

    public void setBike_lat(String bike_lat) {
        this.bike_lat = bike_lat;
    }

    public String getDrop_point() {
        return drop_point;
    }

    public void setDrop_point(String drop_point) {
        this.drop_point = drop_point;
    }

    public String getApprox_charges() {
        return approx_charges;
    }

    public void setApprox_charges(String approx_charges) {
        this.approx_charges = approx_charges;
    }

    public String getBike_image() {
        return bike_image;
    }

    public void setBike_image(String bike_image) {
        this.bike_image = bike_image;
    }

    public String getBike_lng() {
        return bike_lng;
    }

    public void setBike_lng(String bike_lng) {
        this.bike_lng = bike_lng;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDrop_point_lat() {
        return drop_point_lat;
    }

    public void setDrop_point_lat(String drop_point_lat) {
        this.drop_point_lat = drop_point_lat;
    }

    public String getNumber_plate() {
        return number_plate;
    }

    public void setNumber_plate(String number_plate) {
        this.number_plate = number_plate;
    }
}
