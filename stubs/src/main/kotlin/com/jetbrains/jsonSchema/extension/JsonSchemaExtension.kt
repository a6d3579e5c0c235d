// Stand-in for the IDE: its JSON-schema extensions.
package com.jetbrains.jsonSchema.extension

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.jetbrains.jsonSchema.impl.JsonSchemaObject

interface JsonSchemaEnabler {
  fun isEnabledForFile(file: VirtualFile, project: Project?): Boolean

  fun shouldShowSwitcherWidget(file: VirtualFile): Boolean
}

/** Plain: walks nothing. */
class JsonLikePsiWalker {
  companion object {
    @JvmStatic
    fun getWalker(element: PsiElement, schemaObject: JsonSchemaObject): JsonLikePsiWalker? = JsonLikePsiWalker()
  }
}
