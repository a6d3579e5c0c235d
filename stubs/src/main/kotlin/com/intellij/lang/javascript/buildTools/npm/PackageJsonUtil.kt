// Stand-in for the IDE: package.json lookup and npm version ranges, read by semver4j.
package com.intellij.lang.javascript.buildTools.npm

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.ThreeState
import org.semver4j.RangesListFactory
import org.semver4j.Semver

object PackageJsonUtil {
  @JvmStatic
  fun findChildPackageJsonFile(directory: VirtualFile): VirtualFile? = directory.findChild("package.json")?.takeIf { !it.isDirectory }

  /**
   * YES when every version that the npm range allows has at least that major, NO when none has, else UNSURE
   * (a tag, a url, `*`, a range across that major). The lowest allowed version below and above the major's
   * first release is 0.0.0, the major's first release, a bound of the range or the patch after it.
   */
  @JvmStatic
  fun isVersionGreaterOrEqualMajor(range: String, major: Int): ThreeState {
    val ranges = try { RangesListFactory.create(range) } catch (e: RuntimeException) { return ThreeState.UNSURE }
    val bounds = ranges.get().flatten().map { it.rangeVersion }
    val first = Semver.of(major, 0, 0)
    val allowed = (bounds + bounds.map { it.withIncPatch() } + Semver.ZERO + first).filter { ranges.isSatisfiedBy(it) }
    val below = allowed.any { it < first }
    val above = allowed.any { it >= first }
    return when {
      above && !below -> ThreeState.YES
      below && !above -> ThreeState.NO
      else -> ThreeState.UNSURE
    }
  }
}
