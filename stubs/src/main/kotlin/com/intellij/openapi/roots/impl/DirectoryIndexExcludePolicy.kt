// Stand-in for the IDE: what a plug-in excludes from the project's index.
package com.intellij.openapi.roots.impl

interface DirectoryIndexExcludePolicy {
  fun getExcludeUrlsForProject(): Array<String>
}
