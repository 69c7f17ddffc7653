/*
 * Gson model for a notification with a "name" string and a nested "params" object, which Gson
 * builds as the Params type of this package.
 */
package com.weldevel.app.models.Notifications.EndTripNotification.EndTripNotification;

import com.google.gson.annotations.SerializedName;

public class Endtripnotificaiotns {
	@SerializedName("name")
	private String mName;
	@SerializedName("params")
	private Params mParams;

	public String getName()
	{
		return mName;
	}

	public void setName(String name)
	{
		mName = name;
	}

	public Params getParams()
	{
		return mParams;
	}

	public void setParams(Params params)
	{
		mParams = params;
	}

}
