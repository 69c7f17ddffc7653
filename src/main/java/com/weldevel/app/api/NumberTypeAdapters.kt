/*
 * Gson adapters that read numbers leniently: quoted numbers, blank strings and JSON null all
 * decode, with blanks and unparsable text becoming null instead of an error.
 */
package com.weldevel.app.api

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/** Reads a number sent as a number, a numeric string, or an empty string or null (as null). */
class DoubleTypeAdapter : TypeAdapter<Double>() {
    override fun write(out: JsonWriter, value: Double?) {
        out.value(value)
    }

    override fun read(reader: JsonReader): Double? = readNumber(reader)?.toDoubleOrNull()
}

/** Reads a whole number sent as a number, a numeric string, or an empty string or null (as null). */
class LongTypeAdapter : TypeAdapter<Long>() {
    override fun write(out: JsonWriter, value: Long?) {
        out.value(value)
    }

    /**
     * A fraction is cut toward zero: "12.7" fails toLongOrNull, parses as 12.7 and becomes 12.
     */
    override fun read(reader: JsonReader): Long? = readNumber(reader)?.let { it.toLongOrNull() ?: it.toDoubleOrNull()?.toLong() }
}

private fun readNumber(reader: JsonReader): String? {
    if (reader.peek() == JsonToken.NULL) {
        reader.nextNull()
        return null
    }
    // nextString also returns a number token's text; a boolean, object or array makes it throw.
    return reader.nextString().trim().ifEmpty { null }
}
