package com.intellij.webpack

import com.intellij.lang.javascript.psi.JSFile
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import java.io.File
import java.nio.file.Files
import java.nio.file.Path

/** Writes the files, by path relative to the folder, and opens the folder as a project. */
fun projectWith(root: Path, vararg files: Pair<String, String>): Project {
  for ((path, text) in files) {
    val file = root.resolve(path)
    // Creates missing folders so that nested paths such as "app/src/main.js" can be written.
    Files.createDirectories(file.parent)
    Files.writeString(file, text)
  }
  return Project(root.toString())
}

/**
 * The path is relative to the project folder. Throws when no such file exists.
 */
fun Project.file(path: String): VirtualFile = VfsUtil.findFileByIoFile(File(baseDir.path, path))!!

/** The PSI file of a JavaScript file. */
fun jsFile(file: VirtualFile): JSFile = object : JSFile {
  override val name = file.name
  override val virtualFile = file
}
