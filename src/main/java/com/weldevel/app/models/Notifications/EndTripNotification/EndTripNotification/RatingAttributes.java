/*
 * Gson model holding the "like_dislike_defs" array, read into a list of LikeDislikeDef items;
 * Params holds it as its "rating_attributes" part.
 */
package com.weldevel.app.models.Notifications.EndTripNotification.EndTripNotification;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RatingAttributes{

	@SerializedName("like_dislike_defs")
	private List<LikeDislikeDef> mLikeDislikeDefs;

	public RatingAttributes() {
	}

	public List<LikeDislikeDef> getLikeDislikeDefs()
	{
		return mLikeDislikeDefs;
	}

	public void setLikeDislikeDefs(List<LikeDislikeDef> likeDislikeDefs)
	{
		mLikeDislikeDefs = likeDislikeDefs;
	}

}
