/*
 * Gson model that maps a JSON object's "id", "instructions" and "reference_id" keys onto three
 * fields, each with a plain getter and setter.
 */
package com.weldevel.app.models.AtoA;

import com.google.gson.annotations.SerializedName;

public class Data{

	/**
	 * Boxed Long, so a missing or null "id" in the JSON stays null rather than becoming 0.
	 */
	@SerializedName("id")
	private Long mId;
	@SerializedName("instructions")
	private String mInstructions;
	@SerializedName("reference_id")
	private String mReferenceId;

	public Data() {
	}

	public Long getId()
	{
		return mId;
	}

	public void setId(Long id)
	{
		mId = id;
	}

	public String getInstructions()
	{
		return mInstructions;
	}

	public void setInstructions(String instructions)
	{
		mInstructions = instructions;
	}

	public String getReferenceId()
	{
		return mReferenceId;
	}

	public void setReferenceId(String referenceId)
	{
		mReferenceId = referenceId;
	}

}
