// Stand-in for the IDE: its PSI, plain.
package com.intellij.psi

import com.intellij.openapi.vfs.VirtualFile

interface PsiElement {
  /**
   * Null unless overridden, whereas IDE elements report their parent in the tree.
   */
  val parent: PsiElement? get() = null
  val containingFile: PsiFile? get() = parent?.containingFile
  val text: String get() = ""
}

interface PsiFile : PsiElement {
  val name: String
  val virtualFile: VirtualFile?
  override val containingFile: PsiFile? get() = this
}

open class PsiElementVisitor {
  companion object {
    @JvmField
    val EMPTY_VISITOR: PsiElementVisitor = PsiElementVisitor()
  }
}
