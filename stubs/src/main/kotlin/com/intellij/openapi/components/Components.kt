// Stand-in for the IDE: service declarations and lookup.
package com.intellij.openapi.components

import com.intellij.openapi.project.Project

annotation class Service(vararg val value: Level) {
  enum class Level { PROJECT }
}

annotation class State(val name: String)

inline fun <reified T : Any> Project.service(): T = getService(T::class.java)
