// Stand-in for the IDE: TypeScript file types and extensions.
package com.intellij.lang.javascript.ecmascript6

import com.intellij.lang.javascript.TypeScriptFileType
import com.intellij.openapi.fileTypes.FileType

object TypeScriptUtil {
  @JvmField
  val TYPESCRIPT_EXTENSIONS_WITHOUT_DECLARATIONS: List<String> = listOf(".ts", ".tsx", ".mts", ".cts")

  @JvmField
  val TYPESCRIPT_FILE_TYPES_ARRAY: Array<FileType> = arrayOf(TypeScriptFileType)

  @JvmStatic
  fun isTypeScriptFile(path: String): Boolean = TYPESCRIPT_EXTENSIONS_WITHOUT_DECLARATIONS.any { path.endsWith(it) }
}
