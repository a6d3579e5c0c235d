/*
 * Reports webpack configuration mistakes in JavaScript files by checking them against the webpack
 * JSON schema. The visitor runs only on JS files that the JSON schema service applies to, and only
 * on elements for which a webpack schema file is found. Each such element is passed to the shared
 * JSON schema compliance checker. Files whose names match the user's masks in mySkippedFiles are
 * suppressed through isSuppressedFor.
 */
package com.intellij.webpack;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.options.OptPane;
import com.intellij.codeInspection.options.OptRegularComponent;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.inspections.JSInspection;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.webpack.jsonschema.WebpackInJavaScriptJsonSchemaProvider;
import com.jetbrains.jsonSchema.extension.JsonLikePsiWalker;
import com.jetbrains.jsonSchema.ide.JsonSchemaService;
import com.jetbrains.jsonSchema.impl.JsonComplianceCheckerOptions;
import com.jetbrains.jsonSchema.impl.JsonSchemaComplianceChecker;
import com.jetbrains.jsonSchema.impl.JsonSchemaObject;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class WebpackConfigHighlightingInspection extends JSInspection {
  @NlsSafe
  private static final String WEBPACK = "webpack";

  @NotNull
  @Override
  public String getGroupDisplayName() {
    return WebpackBundle.message("js.webpack.config.highlighting.name");
  }

  @Override
  public boolean isSuppressedFor(@NotNull PsiElement element) {
    // Normal suppression comes first, so the mask check only runs for elements that are not
    // already suppressed.
    if (super.isSuppressedFor(element)) return true;

    final PsiFile file = element.getContainingFile();
    // Elements with no containing file are never suppressed by the masks.
    return file != null && isFileNameToSkip(file.getName());
  }

  // masks are exact names or contain a '*' wildcard
  private boolean isFileNameToSkip(String name) {
    // A null name counts as matched, so it is skipped rather than analyzed.
    if (name == null) return true;
    for (String fileName : mySkippedFiles) {
      if (fileName.equals(name)) return true;
      int star = fileName.indexOf('*');
      // A mask without '*' can only match exactly, and that case was handled just above.
      if (star == -1) continue;
      if (star == 0) {
        // A leading star matches by suffix: "*.config.js" matches "webpack.config.js". A bare "*"
        // leaves an empty suffix, which every name ends with, so it skips all files.
        if (name.endsWith(fileName.substring(1))) return true;
        continue;
      }
      if (star == fileName.length() - 1) {
        // A trailing star matches by prefix: "webpack*" matches "webpack.dev.js".
        if (name.startsWith(fileName.substring(0, fileName.length() - 1))) return true;
        continue;
      }
      // Prefix and suffix may not overlap, so "ab*ba" does not match "aba".
      if (name.length() >= fileName.length() - 1 && name.startsWith(fileName.substring(0, star)) && name.endsWith(fileName.substring(star + 1))) return true;
    }
    return false;
  }

  /**
   * The options pane binds to this field by its name "mySkippedFiles", so renaming the field
   * breaks the settings binding.
   */
  public final List<String> mySkippedFiles = new ArrayList<>();

  @Override
  public @NotNull OptPane getOptionsPane() {
    return OptPane.pane(
      OptPane.stringList("mySkippedFiles", JavaScriptBundle.message("file.name.masks.to.skip.from.analysis"))
    );
  }

  @Override
  @NotNull
  protected PsiElementVisitor createVisitor(@NotNull ProblemsHolder holder, @NotNull LocalInspectionToolSession session) {
    final PsiFile psiFile = holder.getFile();
    // Non-JS files get a no-op visitor, so no work is done for them.
    if (!(psiFile instanceof JSFile)) return PsiElementVisitor.EMPTY_VISITOR;
    final JsonSchemaService service = JsonSchemaService.Impl.get(holder.getProject());
    if (!service.isApplicableToFile(psiFile.getVirtualFile())) return PsiElementVisitor.EMPTY_VISITOR;
    // The schema object is resolved once per visitor and shared by every element that visitor
    // checks, which avoids repeated service lookups.
    final Ref<JsonSchemaObject> schemaObjectRef = new Ref<>();

    return new JSElementVisitor() {
      @Override
      public void visitJSElement(@NotNull JSElement element) {
        VirtualFile schemaFile = WebpackInJavaScriptJsonSchemaProvider.getSchemaIfApplicable(element);
        if (schemaFile == null) return;

        JsonSchemaObject schemaObject = schemaObjectRef.get();
        if (schemaObject == null) {
          schemaObject = service.getSchemaObjectForSchemaFile(schemaFile);
          // If the schema cannot be loaded, nothing is cached, so the next element tries again.
          if (schemaObject == null) return;
          schemaObjectRef.set(schemaObject);
        }

        final JsonLikePsiWalker walker = JsonLikePsiWalker.getWalker(element, schemaObject);

        if (walker == null) return;

        // RELAX_ENUM_CHECK loosens enum-value checks. Each reported message is prefixed with
        // "webpack: ".
        new JsonSchemaComplianceChecker(schemaObject, holder, walker, session, JsonComplianceCheckerOptions.RELAX_ENUM_CHECK, WEBPACK + ": ")
          .annotate(element);
      }
    };
  }
}
