/*
 * Gson model for one trip cost row, made of a "label" string and a "value" number; Params holds a
 * list of these from "trip_cost".
 */
package com.weldevel.app.models.Notifications.EndTripNotification.EndTripNotification;

import com.google.gson.annotations.SerializedName;

public class TripCost{

	@SerializedName("label")
	private String mLabel;
	/**
	 * Boxed Double, so a missing "value" stays null, and unboxing it to double would throw.
	 */
	@SerializedName("value")
	private Double mValue;

	public TripCost() {
	}

	public String getLabel()
	{
		return mLabel;
	}

	public void setLabel(String label)
	{
		mLabel = label;
	}

	public Double getValue()
	{
		return mValue;
	}

	public void setValue(Double value)
	{
		mValue = value;
	}

}
