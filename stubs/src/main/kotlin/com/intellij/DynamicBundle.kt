// Stand-in for the IDE: a message bundle read from the classpath and formatted with MessageFormat.
package com.intellij

import java.text.MessageFormat
import java.util.Locale
import java.util.ResourceBundle

abstract class DynamicBundle(private val pathToBundle: String) {
  /**
   * Always the root locale here. The IDE's bundle follows its chosen language.
   */
  private val bundle: ResourceBundle by lazy { ResourceBundle.getBundle(pathToBundle, Locale.ROOT, javaClass.classLoader) }

  fun getMessage(key: String, vararg params: Any): String = MessageFormat.format(bundle.getString(key), *params)
}
