/*
 * Tells the directory index which folders to exclude, recomputing the list on each call by
 * scanning the project's node_modules directories for webpack modules. Only modules whose package
 * version is 4.0.0 or later contribute. Each contributes the url of a dist folder two levels above
 * it.
 */
package com.intellij.webpack

import com.intellij.javascript.nodejs.CompletionModuleInfo
import com.intellij.javascript.nodejs.ModuleType
import com.intellij.javascript.nodejs.NodeModuleSearchUtil
import com.intellij.javascript.nodejs.library.node_modules.NodeModulesDirectoryManager
import com.intellij.javascript.nodejs.util.NodePackage
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.impl.DirectoryIndexExcludePolicy
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.text.SemVer

/**
 * Excludes the `dist` folder found two levels above each installed `webpack` module of version 4.0.0 or later.
 */
class WebpackExcludePolicy(private val project: Project) : DirectoryIndexExcludePolicy {

  override fun getExcludeUrlsForProject(): Array<String> = buildList {
    excludeDistFolders(this)
  }.toTypedArray()

  private val four: SemVer = SemVer("4", 4, 0, 0)

  private fun excludeDistFolders(results: MutableList<String>) {
    val nodeModules = mutableListOf<CompletionModuleInfo>()
    for (dir in nodeDirectoryManager.nodeModulesDirs) {
      NodeModuleSearchUtil.findModuleWithNameInDirectory(nodeModules, dir, ModuleType.NODE_MODULES_DIR, "webpack")
    }
    for (module in nodeModules) {
      val version = NodePackage(module.absolutePath!!).version
      // A module with no readable version is skipped; 3.12.0 is below four and skipped, while
      // 4.0.0 passes.
      if (version == null || four > version) continue
      // A missing virtual file, parent or dist child skips the module instead of failing.
      val dist = module.virtualFile?.parent?.parent?.findChild("dist") ?: continue
      results += dist.url
    }
  }

  private val nodeDirectoryManager: NodeModulesDirectoryManager = NodeModulesDirectoryManager.getInstance(project)
}
