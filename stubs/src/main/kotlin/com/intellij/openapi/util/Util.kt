// Stand-in for the IDE: small utility types.
package com.intellij.openapi.util

fun interface Condition<T> {
  fun value(t: T): Boolean
}

class Key<T>(private val name: String) {
  override fun toString(): String = name

  companion object {
    @JvmStatic
    fun <T> create(name: String): Key<T> = Key(name)
  }
}

/**
 * Unlike the IDE's Ref, it has no constructor taking a starting value.
 */
class Ref<T> {
  private var value: T? = null

  fun get(): T? = value

  fun set(value: T?) {
    this.value = value
  }
}

annotation class NlsSafe

object SystemInfoRt {
  @JvmField
  val isWindows: Boolean = System.getProperty("os.name").startsWith("Windows")
}
