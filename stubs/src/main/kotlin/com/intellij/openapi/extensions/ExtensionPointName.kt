// Stand-in for the IDE: the extensions registered under an extension point's name.
package com.intellij.openapi.extensions

class ExtensionPointName<T : Any>(val name: String) {
  @Suppress("UNCHECKED_CAST")
  fun lazySequence(): Sequence<T> = registered[name].orEmpty().toList().asSequence().map { it as T }

  companion object {
    private val registered = HashMap<String, MutableList<Any>>()

    /** The host registers a plug-in's extension; closing the result takes it back. */
    @JvmStatic
    fun register(name: String, extension: Any): AutoCloseable {
      registered.getOrPut(name) { mutableListOf() } += extension
      return AutoCloseable { registered[name]?.remove(extension) }
    }
  }
}
