/*
 * Resolves localized webpack message keys from one resource bundle, substituting the given
 * parameters.
 */
package com.intellij.webpack

import com.intellij.DynamicBundle
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey

@NonNls
private const val BUNDLE = "messages.WebpackBundle"

object WebpackBundle : DynamicBundle(BUNDLE) {
  @JvmStatic
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String,
              vararg params: Any): @Nls String {
    // The spread passes each parameter separately, not as one array argument.
    return getMessage(key, *params)
  }
}
