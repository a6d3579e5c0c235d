// Stand-in for the IDE: the upward search for a project file.
package com.intellij.lang.javascript.psi.util

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

object JSProjectUtil {
  /** From the folder up to the content root, the first folder holding one of the names gives its file. */
  @JvmStatic
  fun findFileUpToContentRoot(project: Project, from: VirtualFile, vararg names: String): VirtualFile? =
    generateSequence(from) { dir -> dir.parent.takeIf { dir != project.baseDir } }
      .firstNotNullOfOrNull { dir -> names.firstNotNullOfOrNull { dir.findChild(it) } }
}
