/*
 * Plugs the project's webpack config manager into the generic bundler reference contributor base
 * class.
 */
package com.intellij.webpack

import com.intellij.lang.javascript.buildTools.bundler.WebBundlerReferenceContributor
import com.intellij.openapi.project.Project

class WebpackReferenceContributor : WebBundlerReferenceContributor<WebpackConfigManager>() {

  override fun getConfigManager(project: Project): WebpackConfigManager =
    WebpackConfigManager.getInstance(project)

}
