// Stand-in for the IDE: its JSON-schema service.
package com.jetbrains.jsonSchema.ide

import com.intellij.openapi.components.service
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.jsonSchema.extension.JsonSchemaEnabler
import com.jetbrains.jsonSchema.impl.JsonSchemaObject

class JsonSchemaService(private val project: Project) {
  /** True where a registered enabler enables the file. */
  fun isApplicableToFile(file: VirtualFile?): Boolean = file != null && ENABLERS.lazySequence().any { it.isEnabledForFile(file, project) }

  /**
   * Never null and reads nothing here, while the IDE parses the schema file and gives null where
   * it cannot.
   */
  fun getSchemaObjectForSchemaFile(schemaFile: VirtualFile): JsonSchemaObject? = JsonSchemaObject(schemaFile)

  object Impl {
    @JvmStatic
    fun get(project: Project): JsonSchemaService = project.service()
  }

  companion object {
    val ENABLERS: ExtensionPointName<JsonSchemaEnabler> = ExtensionPointName("JavaScript.JsonSchema.Enabler")
  }
}
