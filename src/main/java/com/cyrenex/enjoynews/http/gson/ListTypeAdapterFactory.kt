/*
 * Gson asks this factory for every type; it declines everything but List types. For a list it
 * wraps Gson's own adapter, writing through it unchanged and, on read, parsing a string value a
 * second time as JSON.
 */
package com.cyrenex.enjoynews.http.gson

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

/**
 * For list fields the server sends either as a JSON array or as a string holding one; an empty
 * string is an empty list. Gives no adapter for types other than List.
 */
class ListTypeAdapterFactory : TypeAdapterFactory {

    override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        if (!List::class.java.isAssignableFrom(type.rawType)) return null
        val delegate = gson.getAdapter(type)
        return object : TypeAdapter<T>() {
            override fun write(out: JsonWriter, value: T) {
                delegate.write(out, value)
            }

            override fun read(reader: JsonReader): T {
                // Arrays, nulls and any other token go to the delegate as they are.
                if (reader.peek() != JsonToken.STRING) return delegate.read(reader)
                val json = reader.nextString()
                // A blank string, such as "" or "  ", becomes "[]" and so an empty list; any other
                // string must itself hold valid JSON for the delegate to read.
                return delegate.fromJson(if (json.isBlank()) "[]" else json)
            }
        }
    }
}
