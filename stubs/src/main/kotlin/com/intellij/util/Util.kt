// Stand-in for the IDE: small utility types.
package com.intellij.util

object ArrayUtil {
  @JvmStatic
  fun <T> mergeArrays(a: Array<T>, b: Array<T>): Array<T> = a + b
}

enum class ThreeState { YES, NO, UNSURE }
