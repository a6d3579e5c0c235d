// Stand-in for the IDE: string helpers.
package com.intellij.openapi.util.text

object StringUtil {
  @JvmStatic
  fun escapeBackSlashes(text: String): String = text.replace("\\", "\\\\")
}
