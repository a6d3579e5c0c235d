/*
 * Project service that picks the webpack config used to evaluate bundler settings for a PSI
 * element. computeConfigEvaluationContext finds a file, either from the saved global path or via
 * locator extensions and then an upward name search. It then derives an optional working directory
 * and wraps the file only if its type is accepted. Settings persist under the WebPackConfiguration
 * state name.
 */
package com.intellij.webpack

import com.intellij.lang.javascript.buildTools.bundler.WebBundlerConfigEvaluationContext
import com.intellij.lang.javascript.buildTools.bundler.WebBundlerConfigExecutor
import com.intellij.lang.javascript.buildTools.bundler.WebBundlerConfigManager
import com.intellij.lang.javascript.library.JSLibraryUtil
import com.intellij.lang.javascript.psi.util.JSProjectUtil
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.service
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.webpack.WebpackBundlerDefinition.Companion.BUNDLER_ID
import java.util.Optional

@Service(Service.Level.PROJECT)
@State(name = "WebPackConfiguration")
class WebpackConfigManager(project: Project) : WebBundlerConfigManager(project) {

  override val configuration: WebpackConfiguration = WebpackConfiguration()

  override val bundlerId: String = BUNDLER_ID

  companion object {

    @JvmStatic
    fun getInstance(project: Project): WebpackConfigManager = project.service()

  }

  override fun computeConfigEvaluationContext(
    element: PsiElement,
    directory: VirtualFile,
    preferGlobalConfig: Boolean
  ): Optional<WebBundlerConfigEvaluationContext> {
    val usedConfig = findConfigFile(element, directory, preferGlobalConfig)
    val workingDir = overrideWorkingDir(usedConfig, directory)
    // A found file of an unaccepted type gives an empty Optional, just as no file does.
    val file = usedConfig.takeIf { WebpackConfigLocator.isAcceptableForWebpackConfig(it) }
    val context = file?.let { WebBundlerConfigEvaluationContext(it, workingDir, bundlerId) }
    return Optional.ofNullable(context)
  }

  private fun findConfigFile(element: PsiElement, from: VirtualFile, preferGlobalConfig: Boolean): VirtualFile? {
    if (preferGlobalConfig) {
      // An empty global path yields null without trying extensions or the name search, so this
      // mode never falls back.
      return globalConfigPath.takeIf { it.isNotEmpty() }?.let { findFile(it) }
    }
    // Extensions are asked lazily and stop at the first non-null answer. Only if none answers does
    // the search for default names run from the directory up to the content root.
    return EP_NAME.lazySequence().mapNotNull { it.detectConfig(project, element) }.firstOrNull()
           ?: JSProjectUtil.findFileUpToContentRoot(project, from, *WebpackConfigLocator.WEBPACK_NAMES_ARRAY)
  }

  private fun overrideWorkingDir(config: VirtualFile?, from: VirtualFile): String? {
    // For a config inside node_modules, the working dir becomes the parent folder of the
    // package.json found from the start directory; otherwise null is passed on.
    return if (config != null && JSLibraryUtil.hasDirectoryInPath(config, "node_modules", null)) {
      WebBundlerConfigExecutor.findPackageJson(from)?.parent?.path
    }
    else null
  }
}

private val EP_NAME: ExtensionPointName<WebpackConfigLocator> =
  ExtensionPointName("intellij.webpack.webpackLocator")
