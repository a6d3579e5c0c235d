// Stand-in for the IDE: its web bundler support, which finds a bundler's config and reads it with Node.
package com.intellij.lang.javascript.buildTools.bundler

import com.intellij.javascript.nodejs.PackageJsonData
import com.intellij.javascript.nodejs.execution.NodeTargetRun
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Condition
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import java.io.File
import java.util.Optional
import java.util.concurrent.CompletableFuture

interface WebBundlerDefinition {
  val id: String
  val presentation: String

  fun createConfigExecutor(project: Project): WebBundlerConfigExecutor

  fun getConfigManager(project: Project): WebBundlerConfigManager
}

enum class WebBundlerConfigurationMode { AUTOMATIC, MANUAL }

/** What the settings page edits: the config's path and whether only that path is used. */
open class WebBundlerConfiguration(var path: String? = null, var mode: WebBundlerConfigurationMode? = null)

class WebBundlerConfigEvaluationContext(val configFile: VirtualFile, val workingDir: String?, val bundlerId: String)

abstract class WebBundlerConfigManager(val project: Project) {
  abstract val configuration: WebBundlerConfiguration
  abstract val bundlerId: String

  /** Called with preferGlobalConfig set when the settings' mode is manual. */
  abstract fun computeConfigEvaluationContext(element: PsiElement, directory: VirtualFile,
                                              preferGlobalConfig: Boolean): Optional<WebBundlerConfigEvaluationContext>

  /** The settings' path, empty when unset. */
  val globalConfigPath: String get() = configuration.path.orEmpty()

  /** An absolute path, or one relative to the project folder. */
  fun findFile(path: String): VirtualFile? = VfsUtil.findFileByIoFile(File(path).takeIf { it.isAbsolute } ?: File(project.baseDir.path, path))
}

abstract class WebBundlerConfigurable(protected val project: Project) {
  abstract val configManager: WebBundlerConfigManager
  abstract val id: String
  abstract val helpTopic: String
  abstract val displayName: String
  abstract val fileFilter: Condition<in VirtualFile>

  abstract fun createConfiguration(): WebBundlerConfiguration
}

abstract class WebBundlerReferenceContributor<T : WebBundlerConfigManager> {
  abstract fun getConfigManager(project: Project): T
}

class WebBundlerResolveAlias(val key: String, val paths: MutableList<String>) {
  override fun toString(): String = "$key=$paths"
}

class WebBundlerConfig {
  val resolve: Resolve = Resolve()
  val output: Output = Output()

  class Resolve {
    val alias: MutableMap<String, WebBundlerResolveAlias> = linkedMapOf()
    val modules: MutableList<String> = mutableListOf()
    val modulesDirectories: MutableList<String> = mutableListOf()
    val extensions: MutableList<String> = mutableListOf()
    val roots: MutableList<String> = mutableListOf()
  }

  class Output {
    var path: String? = null
    var filename: String? = null
  }
}

abstract class WebBundlerConfigExecutor(protected val project: Project, private val bundlerId: String) {
  /** The line that the script prints before the config's JSON. */
  protected val marker: String = "--- $bundlerId config ---"

  protected abstract fun configureCommandLine(targetRun: NodeTargetRun, path: String, workingDir: String, isESM: Boolean)

  protected abstract fun parseJsonResult(result: String, targetRun: NodeTargetRun): WebBundlerConfig

  /** The target is this machine: paths stay as they are. */
  protected fun convertPathToLocal(path: String, targetRun: NodeTargetRun): String = path

  protected fun convertPathsToLocal(paths: List<String>, targetRun: NodeTargetRun): List<String> = paths.map { convertPathToLocal(it, targetRun) }

  /**
   * Runs `node` in the context's working folder (else the config's), as an ES module when the nearest package.json
   * above the config says so, and parses what it prints after the marker; with no marker it fails with Node's errors.
   */
  fun evaluate(context: WebBundlerConfigEvaluationContext): WebBundlerConfig {
    val config = context.configFile
    val workingDir = context.workingDir ?: config.parent!!.path
    val isESM = findPackageJson(config.parent!!)?.let { PackageJsonData.getOrCreate(it).isModuleType } ?: false
    val targetRun = NodeTargetRun()
    configureCommandLine(targetRun, config.path, workingDir, isESM)
    // Runs whatever `node` is on the PATH. The IDE runs the project's configured Node interpreter.
    val process = ProcessBuilder(listOf("node") + targetRun.commandLineBuilder.parameters).directory(File(workingDir)).start()
    val errors = CompletableFuture.supplyAsync { process.errorStream.bufferedReader().readText() }
    val lines = process.inputStream.bufferedReader().readLines()
    val start = lines.indexOf(marker)
    if (start < 0) throw IllegalStateException("Cannot read $bundlerId config ${config.path}: ${errors.get().trim()}")
    return parseJsonResult(lines.drop(start + 1).joinToString("\n"), targetRun)
  }

  companion object {
    /** The nearest package.json from the folder upward. */
    @JvmStatic
    fun findPackageJson(directory: VirtualFile): VirtualFile? =
      generateSequence(directory) { it.parent }.firstNotNullOfOrNull { PackageJsonUtil.findChildPackageJsonFile(it) }
  }
}
