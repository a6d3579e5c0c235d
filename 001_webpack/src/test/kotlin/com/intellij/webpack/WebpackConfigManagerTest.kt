/*
 * Checks how the webpack config manager chooses a config for a source file, and that the settings
 * page, the reference contributor and the bundler definition all work on one manager per project.
 * find makes the same call the IDE makes: it passes manual mode as preferGlobalConfig and turns
 * the context into the config file and its working folder, or null when no config is found.
 * Settings changed through one entry point reach find only because every entry point shares that
 * one manager's configuration.
 */
package com.intellij.webpack

import com.intellij.lang.javascript.buildTools.bundler.WebBundlerConfigurationMode
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class WebpackConfigManagerTest {
  @TempDir
  lateinit var dir: Path

  private val config = "module.exports = {};"

  /** The config found for a file, as the IDE asks for it: by the settings' mode. */
  private fun find(project: Project, path: String): Pair<VirtualFile, String?>? {
    val source = project.file(path)
    val manager = WebpackBundlerDefinition().getConfigManager(project)
    val manual = manager.configuration.mode == WebBundlerConfigurationMode.MANUAL
    // The search is given the source file's parent folder.
    return manager.computeConfigEvaluationContext(jsFile(source), source.parent!!, manual).orElse(null)?.let { it.configFile to it.workingDir }
  }

  @Test
  fun `the nearest config wins over the root's, and a registered locator over both`() {
    val project = projectWith(dir, "webpack.config.js" to config, "app/webpack.dev.conf.ts" to config, "app/src/main.js" to "")
    // The config in app, next to the source's folder, wins over the root's webpack.config.js, and
    // the working folder stays null, so evaluate would run in the config's folder.
    assertEquals(project.file("app/webpack.dev.conf.ts") to null, find(project, "app/src/main.js"))

    // A locator registered on the plug-in's own extension point takes precedence over the file
    // search.
    val locator = object : WebpackConfigLocator {
      override fun detectConfig(project: Project, context: PsiElement) = project.file("webpack.config.js")
    }
    // Closing the registration through use removes the locator again, so later tests run without
    // it.
    ExtensionPointName.register("intellij.webpack.webpackLocator", locator).use {
      assertEquals(project.file("webpack.config.js") to null, find(project, "app/src/main.js"))
    }
  }

  @Test
  fun `manual mode set on the settings page uses only its path`() {
    val project = projectWith(dir, "webpack.config.js" to config, "build/custom.js" to config, "build/settings.json" to "{}")
    val settings = WebpackConfigurable(project).configManager.configuration
    settings.mode = WebBundlerConfigurationMode.MANUAL
    // In manual mode with no path set there is no config at all, even though webpack.config.js
    // sits in the root.
    assertNull(find(project, "webpack.config.js"))
    settings.path = "build/custom.js"
    // The path is written relative to the project folder and still finds the file.
    assertEquals(project.file("build/custom.js") to null, find(project, "webpack.config.js"))
    settings.path = "build/settings.json"
    // A JSON file set as the manual path gives no config.
    assertNull(find(project, "webpack.config.js"))
  }

  @Test
  fun `a config under node_modules runs from the nearest package json's folder`() {
    val project = projectWith(dir, "web/package.json" to "{}", "web/node_modules/kit/webpack.config.js" to config,
                              "web/src/index.js" to "")
    val settings = WebpackConfigManager.getInstance(project).configuration
    settings.path = "web/node_modules/kit/webpack.config.js"
    settings.mode = WebBundlerConfigurationMode.MANUAL
    // The working folder becomes web, the folder of the nearest package.json above the config, not
    // the config's own folder kit.
    assertEquals(project.file("web").path, find(project, "web/src/index.js")?.second)
  }

  @Test
  fun `the settings page and the reference contributor work on the project's manager`() {
    val project = projectWith(dir, "webpack.config.js" to config, "webpack.config.ts" to config, "webpack.json" to "{}")
    val page = WebpackConfigurable(project)
    assertEquals("Webpack", page.displayName)
    assertTrue(page.fileFilter.value(project.file("webpack.config.js")))
    assertTrue(page.fileFilter.value(project.file("webpack.config.ts")))
    // The filter accepts the .js and .ts webpack configs and refuses webpack.json.
    assertFalse(page.fileFilter.value(project.file("webpack.json")))
    // Both must return the same manager instance that the page edits, so settings made on the page
    // reach them.
    assertSame(page.configManager, WebpackReferenceContributor().getConfigManager(project))
    assertSame(page.configManager, WebpackBundlerDefinition().getConfigManager(project))
  }
}
