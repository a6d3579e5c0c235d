package com.intellij.webpack

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey
import kotlin.jvm.JvmStatic

object WebpackBundle : DynamicBundle("messages.WebpackBundle") {
  @JvmStatic
  fun message(@PropertyKey(resourceBundle = "messages.WebpackBundle") key: String,
              vararg params: Any): @Nls String {
    // Spread keeps params as separate format arguments.
    val message = getMessage(key, *params)
    return message
  }
}
