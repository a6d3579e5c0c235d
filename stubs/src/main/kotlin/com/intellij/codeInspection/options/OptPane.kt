// Stand-in for the IDE: an inspection's options pane, plain.
package com.intellij.codeInspection.options

class OptRegularComponent(val bindId: String, val label: String)

class OptPane(val components: List<OptRegularComponent>) {
  companion object {
    @JvmStatic
    fun pane(vararg components: OptRegularComponent): OptPane = OptPane(components.toList())

    @JvmStatic
    fun stringList(bindId: String, label: String): OptRegularComponent = OptRegularComponent(bindId, label)
  }
}
