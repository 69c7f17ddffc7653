/*
 * Gson model for a result block: a message string, a Boolean status flag and a numeric status
 * code, each read from the matching snake_case JSON key.
 */
package com.weldevel.app.models.AtoA;

import com.google.gson.annotations.SerializedName;

public class Result{

	@SerializedName("message")
	private String mMessage;
	/**
	 * Boxed Boolean, so when the key is absent, unboxing getStatus() into a boolean throws a
	 * NullPointerException.
	 */
	@SerializedName("status")
	private Boolean mStatus;
	@SerializedName("status_code")
	private Long mStatusCode;

	public Result() {
	}

	public String getMessage()
	{
		return mMessage;
	}

	public void setMessage(String message)
	{
		mMessage = message;
	}

	public Boolean getStatus()
	{
		return mStatus;
	}

	public void setStatus(Boolean status)
	{
		mStatus = status;
	}

	public Long getStatusCode()
	{
		return mStatusCode;
	}

	public void setStatusCode(Long statusCode)
	{
		mStatusCode = statusCode;
	}

}
