/*
 * Project-level service that picks which webpack config file to evaluate for a PSI element and a
 * directory. computeConfigEvaluationContext finds a candidate file and works out an optional
 * working-directory override. It wraps both in an evaluation context only if WebpackConfigLocator
 * accepts the file, and returns an empty Optional otherwise.
 */
package com.intellij.webpack

import com.intellij.lang.javascript.buildTools.bundler.WebBundlerConfigEvaluationContext
import com.intellij.lang.javascript.buildTools.bundler.WebBundlerConfigExecutor
import com.intellij.lang.javascript.buildTools.bundler.WebBundlerConfigManager
import com.intellij.lang.javascript.library.JSLibraryUtil
import com.intellij.lang.javascript.psi.util.JSProjectUtil
import com.intellij.openapi.components.service
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import kotlin.jvm.JvmStatic
import java.util.Optional

@Service(Service.Level.PROJECT)
@State(name = "WebPackConfiguration")
class WebpackConfigManager(project: Project)
  : WebBundlerConfigManager(project) {

  override val configuration: WebpackConfiguration = WebpackConfiguration(null)

  override val bundlerId: String = "Webpack"

  override fun computeConfigEvaluationContext(
    element: PsiElement,
    directory: VirtualFile,
    preferGlobalConfig: Boolean): Optional<WebBundlerConfigEvaluationContext> {
    val config = findConfigFile(element, directory, preferGlobalConfig)
    val realWorkingDirectory = overrideWorkingDir(config, directory)
    // An empty Optional results when no file is found or the locator rejects it. A null working
    // directory is passed through unchanged.
    return (config
      .takeIf { WebpackConfigLocator.isAcceptableForWebpackConfig(it) }
      ?.let { WebBundlerConfigEvaluationContext(it, realWorkingDirectory, bundlerId) })
      .let { Optional.ofNullable(it) }
  }


  /**
   * In global mode only globalConfigPath is used, and an empty path returns null without any
   * search. Otherwise the registered extensions are asked first, and the search up to the content
   * root for webpack config names is only a fallback.
   */
  private fun findConfigFile(element: PsiElement,
                             from: VirtualFile,
                             preferGlobalConfig: Boolean): VirtualFile? {
    if (preferGlobalConfig) {
      return globalConfigPath
        .ifEmpty { null }
        ?.let { findFile(it) }
    }
    // The lazy sequence stops at the first extension that detects a config, so later extensions
    // are not called.
    return (EP_NAME.lazySequence().mapNotNull {
      it.detectConfig(project, element)
    }.firstOrNull() ?: JSProjectUtil.findFileUpToContentRoot(
      project,
      from,
      *WebpackConfigLocator.WEBPACK_NAMES_ARRAY
    ))
  }


  /**
   * A config under node_modules is evaluated from the directory of the package.json that
   * findPackageJson finds from `from`. In all other cases the result is null, so no override is
   * applied.
   */
  private fun overrideWorkingDir(config: VirtualFile?, from: VirtualFile): String? =
    when {
      config != null && JSLibraryUtil.hasDirectoryInPath(config, JSLibraryUtil.NODE_MODULES, null) ->
        WebBundlerConfigExecutor.findPackageJson(from)?.parent?.path
      else -> null
    }


  companion object {
    /**
     * JvmStatic exposes getInstance as a static method to Java callers.
     */
    @JvmStatic
    fun getInstance(project: Project): WebpackConfigManager {
      return project.service<WebpackConfigManager>()
    }
  }
}
