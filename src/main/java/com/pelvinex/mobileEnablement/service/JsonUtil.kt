/*
 * Wraps one shared Gson instance to turn JSON into objects and back. It can also re-serialize an
 * object with its top-level keys sorted, or flatten it into a string map.
 */
package com.pelvinex.mobileEnablement.service

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.TreeMap

/**
 * Utility class to convert json string to java object.
 */
object JsonUtil {
    val gson = Gson()

    fun <TargetType> convertJsonToObject(json: String, clazz: Class<TargetType>): TargetType {
        return gson.fromJson(json, clazz)
    }

    fun <TargetType>convertJsonToObject(json: String, type: Type): TargetType {
        return gson.fromJson(json, type)
    }

    fun convertObjectToJson(`object`: Any): String {
        return gson.toJson(`object`)
    }

    fun convertObjectToMap(`object`: Any): Map<String, String> {
        // Goes through the sorted JSON first, so the map's keys come in alphabetical order. Gson
        // reads each value as a String.
        return gson.fromJson(convertObjectToSortedJson(`object`), object : TypeToken<Map<String, String>>() {}.type)
    }

    fun convertObjectToSortedJson(target: Any): String {
        val json = gson.toJson(target)
        // Round-trips through a TreeMap so top-level keys come out in natural String order. For
        // example, {"b":1,"a":2} becomes {"a":2.0,"b":1.0}, because raw-map numbers are read back
        // as doubles.
        return gson.toJson(gson.fromJson(json, TreeMap::class.java))
    }
}
