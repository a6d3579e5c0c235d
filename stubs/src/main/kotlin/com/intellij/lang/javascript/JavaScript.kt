// Stand-in for the IDE: its JavaScript and TypeScript file types and JavaScript messages.
package com.intellij.lang.javascript

import com.intellij.DynamicBundle
import com.intellij.openapi.fileTypes.FileType

object JavaScriptFileType : FileType("JavaScript")

object TypeScriptFileType : FileType("TypeScript")

object DialectDetector {
  @JvmField
  val JAVASCRIPT_FILE_TYPES_ARRAY: Array<FileType> = arrayOf(JavaScriptFileType)
}

object JavaScriptBundle : DynamicBundle("messages.JavaScriptBundle") {
  @JvmStatic
  fun message(key: String, vararg params: Any): String = getMessage(key, *params)
}
