// Stand-in for the IDE: the JavaScript PSI types that the plug-in names, plain.
package com.intellij.lang.javascript.psi

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile

interface JSElement : PsiElement

interface JSFile : PsiFile, JSElement

interface JSExpression : JSElement

interface JSObjectLiteralExpression : JSExpression

interface JSAssignmentExpression : JSExpression {
  val lOperand: JSExpression?
}

open class JSElementVisitor : PsiElementVisitor() {
  open fun visitJSElement(element: JSElement) {}
}
