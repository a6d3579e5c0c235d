/*
 * Checks when the webpack JSON schema applies. The enabler registered by plugin.xml decides by
 * file, getSchemaIfApplicable decides by where an object literal sits, and the highlighting
 * inspection decides by skip masks and by file type. The PSI is built by hand from anonymous
 * objects that override only parent, lOperand, text or name, so each case spells out exactly the
 * tree shape under test.
 */
package com.intellij.webpack

import com.google.gson.JsonParser
import com.intellij.codeInspection.LocalInspectionToolSession
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.idea.Plugin
import com.intellij.lang.javascript.psi.JSAssignmentExpression
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression
import com.intellij.lang.javascript.psi.ecma6.ES6ExportDefaultAssignment
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile
import com.intellij.webpack.jsonschema.WebpackInJavaScriptJsonSchemaProvider
import com.jetbrains.jsonSchema.extension.JsonSchemaEnabler
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.nio.file.Path

class WebpackSchemaTest {
  @TempDir
  lateinit var dir: Path

  /**
   * The object literal under test, placed under the given parent.
   */
  private fun objectIn(parent: PsiElement) = object : JSObjectLiteralExpression {
    override val parent = parent
  }

  @Test
  fun `the enabler that plugin xml registers takes webpack config files of JavaScript and TypeScript`() {
    val project = projectWith(dir, "webpack.config.js" to "", "webpack.dev.conf.ts" to "", "app.js" to "", "webpack.config.json" to "")
    Plugin(project).use {
      val enabler = ExtensionPointName<JsonSchemaEnabler>("JavaScript.JsonSchema.Enabler").lazySequence().single()
      val enabled = listOf("webpack.config.js", "webpack.dev.conf.ts", "app.js", "webpack.config.json")
        .map { enabler.isEnabledForFile(project.file(it), project) }
      // Only the two webpack config files are taken; app.js and the JSON file are refused.
      assertEquals(listOf(true, true, false, false), enabled)
    }
  }

  @Test
  fun `the schema is given to the object that a webpack config exports`() {
    val project = projectWith(dir, "webpack.config.js" to "", "app.js" to "")
    val config = jsFile(project.file("webpack.config.js"))
    val assignment = object : JSAssignmentExpression {
      override val parent = config
      override val lOperand = object : JSExpression {
        override val text = "module.exports"
      }
    }
    val exportDefault = object : ES6ExportDefaultAssignment {
      override val parent = config
    }
    val schema = WebpackInJavaScriptJsonSchemaProvider.getSchemaIfApplicable(objectIn(assignment))
    // The schema is a real file on disk whose text parses as a JSON object.
    assertTrue(JsonParser.parseString(File(schema!!.path).readText()).isJsonObject)
    // export default gives the same schema file as the module.exports assignment.
    assertEquals(schema, WebpackInJavaScriptJsonSchemaProvider.getSchemaIfApplicable(objectIn(exportDefault)))
    // An object placed directly in the file, neither assigned to module.exports nor exported by
    // default, gets no schema.
    assertNull(WebpackInJavaScriptJsonSchemaProvider.getSchemaIfApplicable(objectIn(config)))

    val app = jsFile(project.file("app.js"))
    val appAssignment = object : JSAssignmentExpression {
      override val parent = app
      override val lOperand = assignment.lOperand
    }
    // The same module.exports assignment in app.js gets no schema, because the file must also be a
    // webpack config.
    assertNull(WebpackInJavaScriptJsonSchemaProvider.getSchemaIfApplicable(objectIn(appAssignment)))
  }

  /**
   * A file known only by its name, with no virtual file behind it.
   */
  private fun named(name: String) = object : PsiFile {
    override val name = name
    override val virtualFile: VirtualFile? = null
  }

  @Test
  fun `the inspection skips files by mask, and visits JavaScript files only`() {
    val inspection = WebpackConfigHighlightingInspection()
    inspection.mySkippedFiles += listOf("exact.js", "*.min.js", "legacy*", "ab*ba")
    val skipped = listOf("exact.js", "app.min.js", "legacy.config.js", "abba", "ab-ba", "aba", "app.js")
      .filter { inspection.isSuppressedFor(named(it)) }
    // A mask matches the whole name, with * standing for any run of characters: ab*ba takes abba
    // and ab-ba but not aba, which is too short to hold both ends, and app.js matches no mask.
    assertEquals(listOf("exact.js", "app.min.js", "legacy.config.js", "abba", "ab-ba"), skipped)

    assertEquals("Webpack config", inspection.getGroupDisplayName())
    val project = projectWith(dir, "data.json" to "{}")
    val visitor = inspection.createVisitor(ProblemsHolder(project, named("data.json")), LocalInspectionToolSession())
    // For a JSON file the inspection gives the empty visitor, so it reports nothing there.
    assertSame(PsiElementVisitor.EMPTY_VISITOR, visitor)
  }
}
