/*
 * Gson model for the end-trip "trip_details" object, holding the actual trip duration and the
 * actual trip distance.
 */
package com.weldevel.app.models.Notifications.EndTripNotification.EndTripNotification;

import com.google.gson.annotations.SerializedName;

public class TripDetails{

	/**
	 * Both values are kept as strings, so any unit or format arrives exactly as sent, and no
	 * numeric parsing happens in this class.
	 */
	@SerializedName("actual_trip_duration")
	private String mActualTripDuration;
	@SerializedName("actual_trip_distance")
	private String mActualTripDistance;

	public TripDetails() {
	}

	public String getActualTripDistance()
	{
		return mActualTripDistance;
	}

	public void setActualTripDistance(String actualTripDistance)
	{
		mActualTripDistance = actualTripDistance;
	}

	public String getActualTripDuration()
	{
		return mActualTripDuration;
	}

	public void setActualTripDuration(String actualTripDuration)
	{
		mActualTripDuration = actualTripDuration;
	}

}
