// Stand-in for the IDE: an installed Node package folder.
package com.intellij.javascript.nodejs.util

import com.intellij.javascript.nodejs.PackageJsonData
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.util.text.SemVer
import java.io.File

class NodePackage(val systemDependentPath: String) {
  val version: SemVer? get() = VfsUtil.findFileByIoFile(File(systemDependentPath, "package.json"))?.let { PackageJsonData.getOrCreate(it).version }
}
