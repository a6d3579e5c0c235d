/*
 * Turns on JSON schema support for a file only when the webpack provider's check accepts its name
 * and file type, and never shows the schema switcher widget.
 */
package com.intellij.webpack.jsonschema;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.jsonSchema.extension.JsonSchemaEnabler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WebpackJsonSchemaEnabler implements JsonSchemaEnabler {
  @Override
  public boolean isEnabledForFile(@NotNull VirtualFile file, @Nullable Project project) {
    // The project argument goes unused, so the same file gets the same answer in any project or
    // with none.
    return WebpackInJavaScriptJsonSchemaProvider.isWebpackFile(file.getName(), file.getFileType());
  }

  @Override
  public boolean shouldShowSwitcherWidget(VirtualFile file) {
    return false;
  }
}
