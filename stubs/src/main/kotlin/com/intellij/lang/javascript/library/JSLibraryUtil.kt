// Stand-in for the IDE: where library files live.
package com.intellij.lang.javascript.library

import com.intellij.openapi.vfs.VirtualFile

object JSLibraryUtil {
  /** Whether a folder of that name stands above the file, below the stop folder. */
  @JvmStatic
  fun hasDirectoryInPath(file: VirtualFile, name: String, stopDirectory: VirtualFile?): Boolean =
    generateSequence(file.parent) { it.parent }.takeWhile { it != stopDirectory }.any { it.name == name }
}
