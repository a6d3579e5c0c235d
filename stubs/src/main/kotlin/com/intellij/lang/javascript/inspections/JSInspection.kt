// Stand-in for the IDE: the base of JavaScript inspections, plain.
package com.intellij.lang.javascript.inspections

import com.intellij.codeInspection.LocalInspectionToolSession
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.codeInspection.options.OptPane
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor

abstract class JSInspection {
  abstract fun getGroupDisplayName(): String

  open fun isSuppressedFor(element: PsiElement): Boolean = false

  abstract fun getOptionsPane(): OptPane

  protected abstract fun createVisitor(holder: ProblemsHolder, session: LocalInspectionToolSession): PsiElementVisitor
}
