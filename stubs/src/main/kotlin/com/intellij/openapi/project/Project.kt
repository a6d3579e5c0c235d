// Stand-in for the IDE: a project over a local folder, with its services and user data.
package com.intellij.openapi.project

import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import java.io.File

class Project(basePath: String) {
  /** The project folder, which is also its only content root. */
  val baseDir: VirtualFile = VfsUtil.findFileByIoFile(File(basePath)) ?: throw IllegalArgumentException("No folder $basePath")
  /**
   * Always false in this stub, while a real IDE project can be the default one or disposed.
   */
  val isDefault: Boolean get() = false
  val isDisposed: Boolean get() = false
  private val userData = HashMap<Key<*>, Any?>()
  private val services = HashMap<Class<*>, Any>()

  @Suppress("UNCHECKED_CAST")
  fun <T> getUserData(key: Key<T>): T? = userData[key] as T?

  fun <T> putUserData(key: Key<T>, value: T?) {
    userData[key] = value
  }

  /** A project service, made once from its (Project) constructor. */
  fun <T : Any> getService(serviceClass: Class<T>): T =
    serviceClass.cast(services[serviceClass] ?: serviceClass.getConstructor(Project::class.java).newInstance(this).also { services[serviceClass] = it })
}

object ProjectUtil {
  @JvmStatic
  fun guessProjectDir(project: Project): VirtualFile? = project.baseDir
}
