// Stand-in for the IDE: package.json data and the search for installed Node modules.
package com.intellij.javascript.nodejs

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.text.SemVer
import com.intellij.webcore.util.JsonUtil
import java.io.File

class PackageJsonData private constructor(json: JsonObject) {
  val version: SemVer? = SemVer.parseFromText(JsonUtil.getChildAsString(json, "version"))

  /** Says `"type": "module"`: its .js files are ES modules. */
  val isModuleType: Boolean = JsonUtil.getChildAsString(json, "type") == "module"

  /** Dependencies of every kind, by package name. */
  val allDependencyEntries: Map<String, PackageJsonDependencyEntry> =
    listOf("dependencies", "devDependencies", "peerDependencies", "optionalDependencies")
      .flatMap { JsonUtil.getChildAsObject(json, it)?.entrySet().orEmpty() }
      .associate { (name, range) -> name to PackageJsonDependencyEntry(range.asString) }

  class PackageJsonDependencyEntry(val versionRange: String)

  companion object {
    @JvmStatic
    fun getOrCreate(file: VirtualFile): PackageJsonData = PackageJsonData(JsonParser.parseString(File(file.path).readText()).asJsonObject)
  }
}

enum class ModuleType { NODE_MODULES_DIR }

class CompletionModuleInfo(val virtualFile: VirtualFile?, val absolutePath: String?)

object NodeModuleSearchUtil {
  /** Adds the module folder `directory/name` when it exists. */
  @JvmStatic
  fun findModuleWithNameInDirectory(result: MutableList<CompletionModuleInfo>, directory: VirtualFile, type: ModuleType, name: String) {
    directory.findChild(name)?.let { result += CompletionModuleInfo(it, it.path) }
  }
}
