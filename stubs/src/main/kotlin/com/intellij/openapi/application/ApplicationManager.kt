// Stand-in for the IDE: the application, not in unit-test mode unless a test sets it.
package com.intellij.openapi.application

class Application {
  var isUnitTestMode: Boolean = false
}

object ApplicationManager {
  private val application = Application()

  @JvmStatic
  fun getApplication(): Application = application
}
