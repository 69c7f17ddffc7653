package com.weldevel.app.utils

/** Marks a model that is kept as Gson JSON. */
interface GsonSerializable
