/*
 * Declares the extension contract for locating a webpack config from a PSI element, plus shared
 * tables of default config names and accepted file types. The name set pairs every base name with
 * every extension, and the manager searches for those names and filters candidates by file type.
 */
package com.intellij.webpack

import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.util.ArrayUtil

interface WebpackConfigLocator {
  /**
   * Returns null when this locator finds nothing; the manager queries locators in order and takes
   * the first non-null result.
   */
  fun detectConfig(project: Project, context: PsiElement): VirtualFile?

  companion object {

    private val WEBPACK_EXT: List<String> = listOf(".js") + TypeScriptUtil.TYPESCRIPT_EXTENSIONS_WITHOUT_DECLARATIONS

    private val WEBPACK_NAMES_WITHOUT_EXT: List<String> by lazy {
      listOf(
        "webpack.config",
        "webpack.base.conf",
        "webpack.dev.conf",
        "webpack.prod.conf",
        "webpack.base.config",
        "webpack.dev.config",
        "webpack.prod.config",
        "webpack.babel",
      )
    }

    // Cross product of base names and extensions, so webpack.config with .js gives
    // webpack.config.js.
    private val WEBPACK_NAMES: HashSet<String> by lazy {
      WEBPACK_NAMES_WITHOUT_EXT
        .flatMap { fileName -> WEBPACK_EXT.map { ext -> fileName + ext } }
        .toHashSet()
    }

    internal val WEBPACK_NAMES_ARRAY: Array<String> by lazy { WEBPACK_NAMES.toTypedArray() }

    internal val WEBPACK_CONFIG_FILE_TYPES: Array<FileType> by lazy {
      ArrayUtil.mergeArrays(DialectDetector.JAVASCRIPT_FILE_TYPES_ARRAY, TypeScriptUtil.TYPESCRIPT_FILE_TYPES_ARRAY)
    }

    // A null file, or one whose type is not in the merged JavaScript and TypeScript array, yields
    // false.
    fun isAcceptableForWebpackConfig(file: VirtualFile?): Boolean =
      file?.fileType?.let { WEBPACK_CONFIG_FILE_TYPES.contains(it) } ?: false
  }
}
