// Stand-in for the IDE: reading children of a gson object.
package com.intellij.webcore.util

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

object JsonUtil {
  @JvmStatic
  fun getChildAsObject(obj: JsonObject, name: String): JsonObject? = obj.get(name) as? JsonObject

  @JvmStatic
  fun getChildAsString(obj: JsonObject, name: String): String? = (obj.get(name) as? JsonPrimitive)?.takeIf { it.isString }?.asString

  @JvmStatic
  fun getChildAsStringList(obj: JsonObject, name: String): List<String>? = (obj.get(name) as? JsonArray)?.let(::arrayToStringList)

  /** The array's strings; other elements are left out. */
  @JvmStatic
  fun arrayToStringList(array: JsonArray): List<String> = array.mapNotNull { (it as? JsonPrimitive)?.takeIf { p -> p.isString }?.asString }
}
