package com.intellij.webpack.jsonschema

import com.intellij.lang.javascript.psi.JSAssignmentExpression
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression
import com.intellij.lang.javascript.psi.ecma6.ES6ExportDefaultAssignment
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.webpack.WebpackConfigLocator

/**
 * Gives the bundled webpack schema to the configuration object that a webpack config file exports.
 */
object WebpackInJavaScriptJsonSchemaProvider {
  /**
   * Looked up once. If the resource is missing or cannot be reached as a virtual file, this is
   * null and no object ever gets a schema.
   */
  private val schemaFile: VirtualFile? by lazy {
    javaClass.getResource("/jsonSchemas/webpack.schema.json")?.let { VfsUtil.findFileByURL(it) }
  }

  // A file named like a webpack config whose type is JavaScript or TypeScript.
  @JvmStatic
  fun isWebpackFile(name: String, fileType: FileType): Boolean =
    name in WebpackConfigLocator.WEBPACK_NAMES_ARRAY && fileType in WebpackConfigLocator.WEBPACK_CONFIG_FILE_TYPES

  // The object of `module.exports = {…}` or `export default {…}` in a webpack config file.
  @JvmStatic
  fun getSchemaIfApplicable(element: PsiElement): VirtualFile? {
    if (element !is JSObjectLiteralExpression) return null
    val file = element.containingFile?.virtualFile ?: return null
    val parent = element.parent
    // Only the exact text `module.exports` counts, so `exports = {…}` or a spaced `module .
    // exports` gets no schema.
    val exported = parent is ES6ExportDefaultAssignment || parent is JSAssignmentExpression && parent.lOperand?.text == "module.exports"
    return if (exported && isWebpackFile(file.name, file.fileType)) schemaFile else null
  }
}
