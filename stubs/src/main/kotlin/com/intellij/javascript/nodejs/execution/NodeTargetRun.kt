// Stand-in for the IDE: a Node run on this machine, whose target paths are the local paths.
package com.intellij.javascript.nodejs.execution

import com.intellij.execution.target.value.TargetValue

class NodeTargetRun {
  val commandLineBuilder: CommandLineBuilder = CommandLineBuilder()

  fun path(localPath: String): TargetValue<String> = TargetValue(localPath)
}

/** The parameters given to `node`. */
class CommandLineBuilder {
  val parameters: MutableList<String> = mutableListOf()

  fun addParameter(parameter: String) {
    parameters += parameter
  }

  fun addParameter(parameter: TargetValue<String>) {
    parameters += parameter.value
  }
}
