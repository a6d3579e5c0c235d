// Stand-in for the IDE: what an inspection is handed, plain.
package com.intellij.codeInspection

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

class ProblemsHolder(val project: Project, val file: PsiFile)

class LocalInspectionToolSession
