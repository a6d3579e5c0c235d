/*
 * Registers webpack as a web bundler. It reports "Webpack" as both its id and its display text,
 * builds a new WebpackConfigExecutor on each call, and returns the project's WebpackConfigManager
 * instance.
 */
package com.intellij.webpack

import com.intellij.lang.javascript.buildTools.bundler.WebBundlerConfigExecutor
import com.intellij.lang.javascript.buildTools.bundler.WebBundlerConfigManager
import com.intellij.lang.javascript.buildTools.bundler.WebBundlerDefinition
import com.intellij.openapi.project.Project

class WebpackBundlerDefinition : WebBundlerDefinition {
  override val id: String get() = BUNDLER_ID

  override val presentation: String get() = BUNDLER_ID

  override fun createConfigExecutor(project: Project): WebBundlerConfigExecutor =
    WebpackConfigExecutor(project)

  override fun getConfigManager(project: Project): WebBundlerConfigManager =
    WebpackConfigManager.getInstance(project)

  companion object {
    // WebpackConfigExecutor passes this id to its base class, so the definition and the executor
    // agree on the name.
    const val BUNDLER_ID = "Webpack"
  }
}
