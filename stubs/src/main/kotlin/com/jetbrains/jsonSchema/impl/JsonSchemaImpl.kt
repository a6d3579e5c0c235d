// Stand-in for the IDE: its JSON-schema checking, plain.
package com.jetbrains.jsonSchema.impl

import com.intellij.codeInspection.LocalInspectionToolSession
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.jetbrains.jsonSchema.extension.JsonLikePsiWalker

class JsonSchemaObject(val schemaFile: VirtualFile)

class JsonComplianceCheckerOptions private constructor() {
  companion object {
    @JvmField
    val RELAX_ENUM_CHECK: JsonComplianceCheckerOptions = JsonComplianceCheckerOptions()
  }
}

/** Plain: reports nothing. */
class JsonSchemaComplianceChecker(schema: JsonSchemaObject, holder: ProblemsHolder, walker: JsonLikePsiWalker,
                                  session: LocalInspectionToolSession, options: JsonComplianceCheckerOptions, messagePrefix: String) {
  /**
   * The IDE's checker reports schema violations to the holder, but this one leaves the holder
   * untouched.
   */
  fun annotate(element: PsiElement) {}
}
