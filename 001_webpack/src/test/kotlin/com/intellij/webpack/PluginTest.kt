/*
 * Loads the plug-in that META-INF/plugin.xml describes for a project in a temporary folder and
 * reads back what it registered. Plugin builds each extension and registers it under its point,
 * and closing it through use takes the registrations back. The test checks the locator point's
 * interface and the one webpack bundler definition: its id, the type of its executor, and that it
 * shares the project's config manager.
 */
package com.intellij.webpack

import com.intellij.idea.Plugin
import com.intellij.lang.javascript.buildTools.bundler.WebBundlerDefinition
import com.intellij.openapi.extensions.ExtensionPointName
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class PluginTest {
  @Test
  fun `plugin xml registers each extension under its point, declares the locator point, and the bundler is webpack`(@TempDir dir: Path) {
    val project = projectWith(dir)
    // Loading fails when a class is missing or is not of its extension point's type.
    Plugin(project).use { plugin ->
      assertEquals(WebpackConfigLocator::class.java, plugin.extensionPoints["intellij.webpack.webpackLocator"])
      // single() fails when plugin.xml registers no bundler definition or more than one.
      val bundler = ExtensionPointName<WebBundlerDefinition>("JavaScript.webBundlerDefinition").lazySequence().single()
      assertEquals("Webpack", bundler.id)
      assertEquals("Webpack", bundler.presentation)
      assertTrue(bundler.createConfigExecutor(project) is WebpackConfigExecutor)
      // assertSame demands the very instance that getInstance returns, so the definition must not
      // build a manager of its own.
      assertSame(WebpackConfigManager.getInstance(project), bundler.getConfigManager(project))
    }
  }
}
