/*
 * Gson fills the id and the name from the JSON keys "id" and "name". Either one is null when its
 * key is missing.
 */
package com.weldevel.app.models.Notifications.EndTripNotification.EndTripNotification;

import com.google.gson.annotations.SerializedName;

/** One like or dislike choice offered when rating a trip (e.g. "Brakes"). */
public class LikeDislikeDef {
    @SerializedName("id")
    private Integer id;
    @SerializedName("name")
    private String name;

    public Integer getId() { return id; }
    public String getName() { return name; }
}
