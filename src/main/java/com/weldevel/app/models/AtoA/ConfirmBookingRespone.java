/*
 * Gson model that wraps the JSON "result" object in a Result, with the same single-field shape as
 * AtoABookingErrorResponse.
 */
package com.weldevel.app.models.AtoA;

import com.google.gson.annotations.SerializedName;

public class ConfirmBookingRespone {

	@SerializedName("result")
	private Result mResult;

	public Result getResult()
	{
		return mResult;
	}

	public void setResult(Result result)
	{
		mResult = result;
	}
}
