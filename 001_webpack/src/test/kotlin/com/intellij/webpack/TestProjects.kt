package com.intellij.webpack

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Files
import java.nio.file.Path

/** Writes the files, by path relative to the folder, and opens the folder as a project. */
fun projectWith(root: Path, vararg files: Pair<String, String>): Project {
  for ((path, text) in files) {
    val file = root.resolve(path)
    Files.createDirectories(file.parent)
    Files.writeString(file, text)
  }
  return Project(root.toString())
}

fun Project.file(path: String): VirtualFile = VfsUtil.findFileByIoFile(baseDir.path.let { java.io.File(it, path) })!!
