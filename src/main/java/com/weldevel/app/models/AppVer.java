package com.weldevel.app.models;

/** The app version data of an app-version check. */
public class AppVer {
}
