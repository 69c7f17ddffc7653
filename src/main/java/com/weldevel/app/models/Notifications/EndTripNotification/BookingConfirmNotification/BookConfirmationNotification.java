/*
 * Gson model for a notification payload with two string fields, "name_id" and "modal", which Gson
 * fills by field and exposes through getters and setters.
 */
package com.weldevel.app.models.Notifications.EndTripNotification.BookingConfirmNotification;

import com.google.gson.annotations.SerializedName;

public class BookConfirmationNotification{

	@SerializedName("name_id")
	private String mNameId;
	/**
	 * Gson matches this field by the annotation, so the Java name can change but the key string
	 * cannot.
	 */
	@SerializedName("modal")
	private String mModal;

	public BookConfirmationNotification() {
	}

	public String getModal()
	{
		return mModal;
	}

	public void setModal(String modal)
	{
		mModal = modal;
	}

	public String getNameId()
	{
		return mNameId;
	}

	public void setNameId(String nameId)
	{
		mNameId = nameId;
	}

}
