// Stand-in for the IDE: a file or folder on the local disk.
package com.intellij.openapi.vfs

import com.intellij.lang.javascript.JavaScriptFileType
import com.intellij.lang.javascript.TypeScriptFileType
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.UnknownFileType
import java.io.File
import java.net.URL

/**
 * Equal whenever paths match in this stub, while the IDE keeps one instance per file.
 */
data class VirtualFile(val path: String) {
  val name: String get() = File(path).name
  val url: String get() = "file://$path"
  val parent: VirtualFile? get() = File(path).parent?.let { VirtualFile(it) }
  val isDirectory: Boolean get() = File(path).isDirectory
  val children: List<VirtualFile> get() = File(path).listFiles().orEmpty().sorted().map { VirtualFile(it.path) }

  /** Told by the extension: js, cjs, mjs and jsx are JavaScript; ts, tsx, mts and cts TypeScript. */
  val fileType: FileType
    get() = when (File(path).extension) {
      "js", "cjs", "mjs", "jsx" -> JavaScriptFileType
      "ts", "tsx", "mts", "cts" -> TypeScriptFileType
      else -> UnknownFileType
    }

  fun findChild(name: String): VirtualFile? = VfsUtil.findFileByIoFile(File(path, name))
}

object VfsUtil {
  @JvmStatic
  fun findFileByIoFile(file: File): VirtualFile? =
    file.takeIf { it.exists() }?.let { VirtualFile(it.toPath().toAbsolutePath().normalize().toString()) }

  @JvmStatic
  fun findFileByURL(url: URL): VirtualFile? = if (url.protocol == "file") findFileByIoFile(File(url.toURI())) else null

  @JvmStatic
  fun findRelativeFile(base: VirtualFile?, vararg names: String): VirtualFile? = names.fold(base) { file, name -> file?.findChild(name) }
}
