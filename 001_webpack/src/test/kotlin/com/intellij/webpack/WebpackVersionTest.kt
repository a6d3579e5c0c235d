/*
 * Checks how WebpackUtil decides which generation of webpack a project uses, and what the
 * registered exclude policy does with that answer. Each case gets its own folder with a
 * package.json and, if needed, an installed node_modules/webpack/package.json. The dependency
 * range is used first; the installed package's version decides only when the range does not, and
 * an override stored on the project counts only in unit-test mode.
 */
package com.intellij.webpack

import com.intellij.idea.Plugin
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.impl.DirectoryIndexExcludePolicy
import com.intellij.webpack.WebpackUtil.WebpackVersion
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class WebpackVersionTest {
  @TempDir
  lateinit var dir: Path

  /**
   * A null version leaves devDependencies empty: {"devDependencies": {}}.
   */
  private fun packageJson(webpack: String?) = """{"devDependencies": {${webpack?.let { "\"webpack\": \"$it\"" } ?: ""}}}"""

  private fun installed(version: String) = "node_modules/webpack/package.json" to """{"name": "webpack", "version": "$version"}"""

  @Test
  fun `the version comes from the package json range, else from the installed webpack`() {
    // ^5.0.0 maps to LIKE4, ~3.1.0 to LIKE2 and ^1.0.0 to NO; latest is not a version, so the
    // installed 4.46.0 decides and gives LIKE4. With webpack not listed at all, even an installed
    // 5.1.0 gives NO.
    val cases = listOf(
      arrayOf("package.json" to packageJson("^5.0.0")) to WebpackVersion.LIKE4,
      arrayOf("package.json" to packageJson("~3.1.0")) to WebpackVersion.LIKE2,
      arrayOf("package.json" to packageJson("^1.0.0")) to WebpackVersion.NO,
      arrayOf("package.json" to packageJson("latest"), installed("4.46.0")) to WebpackVersion.LIKE4,
      arrayOf("package.json" to packageJson(null), installed("5.1.0")) to WebpackVersion.NO,
    )
    for ((index, case) in cases.withIndex()) {
      val project = projectWith(dir.resolve("p$index"), *case.first)
      // The failure message is the package.json text, so a failing case shows which one broke.
      assertEquals(case.second, WebpackUtil.getWebpackVersion(project), case.first[0].second)
    }
  }

  @Test
  fun `in unit-test mode the version stored on the project wins`() {
    val project = projectWith(dir, "package.json" to packageJson("^5.0.0"))
    project.putUserData(WebpackUtil.FORCE_WEBPACK_VERSION_IN_TEST_KEY, WebpackVersion.LIKE2)
    // Outside unit-test mode the stored LIKE2 is ignored, and the ^5.0.0 range gives LIKE4.
    assertEquals(WebpackVersion.LIKE4, WebpackUtil.getWebpackVersion(project))
    ApplicationManager.getApplication().isUnitTestMode = true
    try {
      assertEquals(WebpackVersion.LIKE2, WebpackUtil.getWebpackVersion(project))
    }
    finally {
      ApplicationManager.getApplication().isUnitTestMode = false
    }
  }

  /**
   * Loads the plug-in, collects the URLs from every registered exclude policy, and unregisters
   * them on close.
   */
  private fun excluded(project: Project): List<String> = Plugin(project).use {
    ExtensionPointName<DirectoryIndexExcludePolicy>("com.intellij.directoryIndexExcludePolicy").lazySequence()
      .flatMap { it.getExcludeUrlsForProject().asList() }.toList()
  }

  @Test
  fun `webpack 4 and later installed excludes the project's dist folder`() {
    val five = projectWith(dir.resolve("five"), "package.json" to "{}", installed("5.90.0"), "dist/main.js" to "")
    // With webpack 5.90.0 installed, the existing dist folder is excluded.
    assertEquals(listOf(five.file("dist").url), excluded(five))
    val three = projectWith(dir.resolve("three"), "package.json" to "{}", installed("3.12.0"), "dist/main.js" to "")
    // An installed 3.12.0 excludes nothing.
    assertEquals(emptyList<String>(), excluded(three))
    val noDist = projectWith(dir.resolve("noDist"), "package.json" to "{}", installed("5.90.0"))
    // With no dist folder, nothing is excluded even with webpack 5 installed.
    assertEquals(emptyList<String>(), excluded(noDist))
  }
}
