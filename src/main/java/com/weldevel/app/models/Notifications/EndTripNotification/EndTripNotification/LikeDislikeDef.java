package com.weldevel.app.models.Notifications.EndTripNotification.EndTripNotification;

/** One like or dislike choice offered when rating a trip. */
public class LikeDislikeDef {
}
