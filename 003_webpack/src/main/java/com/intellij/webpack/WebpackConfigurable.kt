/*
 * Fills in the generic web bundler settings page for webpack: its config manager, settings id,
 * help topic, title, a fresh configuration object and a config file chooser limited to webpack
 * config file types.
 */
package com.intellij.webpack

import com.intellij.ide.IdeCoreBundle
import com.intellij.lang.javascript.buildTools.bundler.WebBundlerConfigurable
import com.intellij.lang.javascript.buildTools.bundler.WebBundlerConfiguration
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.project.Project

class WebpackConfigurable(project: Project) : WebBundlerConfigurable(project) {

  override val configManager: WebpackConfigManager = WebpackConfigManager.getInstance(project)

  override fun getId(): String = "settings.webpack"

  override fun getHelpTopic(): String = "procedures.webpack"

  override fun getDisplayName(): String = WebpackBundle.message("webpack.configuration.title")

  override fun createConfiguration(): WebBundlerConfiguration = WebpackConfiguration()

  /**
   * Starts from the base chooser and adds an extension filter; the label uses this page's display
   * name.
   */
  override fun getConfigPathFieldChooserDescriptor(): FileChooserDescriptor =
    super.getConfigPathFieldChooserDescriptor()
      .withExtensionFilter(IdeCoreBundle.message("file.chooser.files.label", displayName), *WebpackConfigLocator.WEBPACK_CONFIG_FILE_TYPES)
}
