// Stand-in for the IDE: a value on the run's target, which here is this machine.
package com.intellij.execution.target.value

class TargetValue<T>(val value: T) {
  companion object {
    @JvmStatic
    fun <T, R> map(value: TargetValue<T>, mapper: (T) -> R): TargetValue<R> = TargetValue(mapper(value.value))
  }
}
