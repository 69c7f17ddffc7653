/*
 * Gson model for the nested "params" object of the end-trip notification. It holds scalar fields
 * for message, bike, booking, status and model, plus three nested parts: "trip_cost" becomes a
 * list of TripCost label/value rows, "rating_attributes" a RatingAttributes, and "trip_details" a
 * TripDetails. Each of these parts stays null when its key is missing from the JSON.
 */
package com.weldevel.app.models.Notifications.EndTripNotification.EndTripNotification;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Params{

	@SerializedName("msg")
	private String mMsg;
	/**
	 * Bike and booking ids are boxed Long, so an absent key leaves null instead of 0.
	 */
	@SerializedName("bike_id")
	private Long mBikeId;
	@SerializedName("booking_id")
	private Long mBookingId;
	/**
	 * The key string must match the JSON exactly, spelling included, and the field and accessors
	 * follow that same spelling.
	 */
	@SerializedName("bike_imgae_url")
	private String mBikeImgaeUrl;
	/**
	 * Kept as a String, unlike the Boolean status in the booking Result model.
	 */
	@SerializedName("status")
	private String mStatus;
	/**
	 * Gson fills this List from a JSON array: an empty array gives an empty list, and a missing
	 * key gives null.
	 */
	@SerializedName("trip_cost")
	private List<TripCost> mTripCost;
	@SerializedName("rating_attributes")
	private RatingAttributes mRatingAttributes;
	@SerializedName("bike_model")
	private String mBikeModel;
	@SerializedName("trip_details")
	private TripDetails mTripDetails;

	public Params() {
	}

	public Long getBikeId()
	{
		return mBikeId;
	}

	public void setBikeId(Long bikeId)
	{
		mBikeId = bikeId;
	}

	public String getBikeImgaeUrl()
	{
		return mBikeImgaeUrl;
	}

	public void setBikeImgaeUrl(String bikeImgaeUrl)
	{
		mBikeImgaeUrl = bikeImgaeUrl;
	}

	public String getBikeModel()
	{
		return mBikeModel;
	}

	public void setBikeModel(String bikeModel)
	{
		mBikeModel = bikeModel;
	}

	public Long getBookingId()
	{
		return mBookingId;
	}

	public void setBookingId(Long bookingId)
	{
		mBookingId = bookingId;
	}

	public String getMsg()
	{
		return mMsg;
	}

	public void setMsg(String msg)
	{
		mMsg = msg;
	}

	public RatingAttributes getRatingAttributes()
	{
		return mRatingAttributes;
	}

	public void setRatingAttributes(RatingAttributes ratingAttributes)
	{
		mRatingAttributes = ratingAttributes;
	}

	public String getStatus()
	{
		return mStatus;
	}

	public void setStatus(String status)
	{
		mStatus = status;
	}

	public List<TripCost> getTripCost()
	{
		return mTripCost;
	}

	public void setTripCost(List<TripCost> tripCost)
	{
		mTripCost = tripCost;
	}

	public TripDetails getTripDetails()
	{
		return mTripDetails;
	}

	public void setTripDetails(TripDetails tripDetails)
	{
		mTripDetails = tripDetails;
	}

}
