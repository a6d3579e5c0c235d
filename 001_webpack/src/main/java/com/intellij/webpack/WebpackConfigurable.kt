/*
 * Settings page for the webpack config, reusing the generic bundler settings UI with the webpack
 * manager, its ids and a file chooser filter.
 */
package com.intellij.webpack

import com.intellij.lang.javascript.buildTools.bundler.WebBundlerConfigurable
import com.intellij.lang.javascript.buildTools.bundler.WebBundlerConfiguration
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Condition
import com.intellij.openapi.vfs.VirtualFile

class WebpackConfigurable(project: Project) : WebBundlerConfigurable(project) {

  override val configManager: WebpackConfigManager = WebpackConfigManager.getInstance(project)
  override val id: String = "settings.webpack"
  override val helpTopic: String = "procedures.webpack"
  override val displayName: String get() = WebpackBundle.message("webpack.configuration.title")
  /**
   * Restricts selectable files to the JavaScript and TypeScript types the locator accepts.
   */
  override val fileFilter: Condition<in VirtualFile> = Condition<VirtualFile> { WebpackConfigLocator.isAcceptableForWebpackConfig(it) }

  override fun createConfiguration(): WebBundlerConfiguration = WebpackConfiguration()
}
