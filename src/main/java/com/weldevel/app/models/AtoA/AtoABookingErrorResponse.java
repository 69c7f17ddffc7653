/*
 * Gson model for an error response whose JSON "result" object is read into a Result holding
 * message, status and status code.
 */
package com.weldevel.app.models.AtoA;

import com.google.gson.annotations.SerializedName;

public class AtoABookingErrorResponse{

	@SerializedName("result")
	private Result mResult;

	public AtoABookingErrorResponse() {
	}

	public Result getResult()
	{
		return mResult;
	}

	public void setResult(Result result)
	{
		mResult = result;
	}

}
