// Stand-in for the IDE: file path helpers.
package com.intellij.openapi.util.io

import java.io.File

object FileUtil {
  @JvmStatic
  fun extensionEquals(path: String, extension: String): Boolean = File(path).extension == extension
}
