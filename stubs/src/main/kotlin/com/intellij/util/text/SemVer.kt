// Stand-in for the IDE: a semantic version, parsed by semver4j.
package com.intellij.util.text

import org.semver4j.Semver

class SemVer(val rawVersion: String, val major: Int, val minor: Int, val patch: Int) : Comparable<SemVer> {
  /**
   * Ignores pre-release tags, so 1.0.0-beta ties 1.0.0, unlike the IDE's SemVer.
   */
  override fun compareTo(other: SemVer): Int = compareValuesBy(this, other, SemVer::major, SemVer::minor, SemVer::patch)

  override fun toString(): String = rawVersion

  companion object {
    @JvmStatic
    fun parseFromText(text: String?): SemVer? = text?.let { Semver.parse(it) }?.let { SemVer(text, it.major, it.minor, it.patch) }
  }
}
