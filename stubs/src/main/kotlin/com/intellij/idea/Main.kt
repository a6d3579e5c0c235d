// Stand-in for the IDE: the launcher that plays the host, loading the plug-in and printing what each extension gives.
package com.intellij.idea

import com.intellij.lang.javascript.buildTools.bundler.WebBundlerConfigurable
import com.intellij.lang.javascript.buildTools.bundler.WebBundlerConfigurationMode
import com.intellij.lang.javascript.buildTools.bundler.WebBundlerDefinition
import com.intellij.lang.javascript.buildTools.bundler.WebBundlerReferenceContributor
import com.intellij.lang.javascript.inspections.JSInspection
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.impl.DirectoryIndexExcludePolicy
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.jsonSchema.extension.JsonSchemaEnabler
import com.jetbrains.jsonSchema.ide.JsonSchemaService
import org.w3c.dom.Element
import java.io.File
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.system.exitProcess

/** The host's extension points, with the type that their extensions must have. */
private val HOST_EXTENSION_POINTS: Map<String, Class<*>> = mapOf(
  "JavaScript.webBundlerDefinition" to WebBundlerDefinition::class.java,
  "JavaScript.JsonSchema.Enabler" to JsonSchemaEnabler::class.java,
  "com.intellij.projectConfigurable" to WebBundlerConfigurable::class.java,
  "com.intellij.localInspection" to JSInspection::class.java,
  "com.intellij.directoryIndexExcludePolicy" to DirectoryIndexExcludePolicy::class.java,
  "com.intellij.psi.referenceContributor" to WebBundlerReferenceContributor::class.java,
)

/** The plug-in that META-INF/plugin.xml describes, loaded for a project; closing it takes its extensions back. */
class Plugin(project: Project) : AutoCloseable {
  private val xml: Element = javaClass.classLoader.getResourceAsStream("META-INF/plugin.xml")!!
    .use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it).documentElement }

  /** The extension points that the plug-in declares, with their interfaces. */
  val extensionPoints: Map<String, Class<*>> = elements(xml, "extensionPoint")
    .associate { it.getAttribute("qualifiedName") to Class.forName(it.getAttribute("interface")) }

  private val registrations: List<AutoCloseable> = elements(xml, "extensions").flatMap { extensions ->
    children(extensions).map { extension ->
      val point = extensions.getAttribute("defaultExtensionNs") + "." + extension.tagName
      val className = listOf("implementation", "implementationClass", "instance").map(extension::getAttribute).first { it.isNotEmpty() }
      val type = HOST_EXTENSION_POINTS[point] ?: extensionPoints[point] ?: error("Unknown extension point $point")
      // Every extension is built at once on load. The IDE creates extensions lazily, on first use.
      val instance = Class.forName(className).constructors.single().let { if (it.parameterCount == 1) it.newInstance(project) else it.newInstance() }
      require(type.isInstance(instance)) { "$className is not a ${type.name}" }
      ExtensionPointName.register(point, instance)
    }
  }

  override fun close() = registrations.forEach { it.close() }

  private fun elements(parent: Element, tag: String): List<Element> =
    parent.getElementsByTagName(tag).let { nodes -> (0 until nodes.length).map { nodes.item(it) as Element } }

  private fun children(parent: Element): List<Element> =
    parent.childNodes.let { nodes -> (0 until nodes.length).mapNotNull { nodes.item(it) as? Element } }
}

private inline fun <reified T : Any> extensions(point: String): List<T> = ExtensionPointName<T>(point).lazySequence().toList()

/** `<project folder> <file in it> [--config=<path>]`: the option sets the settings' path and manual mode. */
fun main(args: Array<String>) {
  val configPath = args.firstOrNull { it.startsWith("--config=") }?.substringAfter('=')
  val (folder, file) = args.filterNot { it.startsWith("--") } + listOf("", "")
  val root = VfsUtil.findFileByIoFile(File(folder))?.takeIf { folder.isNotEmpty() && it.isDirectory }
  val source = VfsUtil.findFileByIoFile(File(folder).resolve(file))?.takeIf { file.isNotEmpty() }
  if (root == null || source == null) {
    System.err.println("usage: <project folder> <file in it> [--config=<path>]")
    exitProcess(2)
  }
  val project = Project(root.path)
  Plugin(project)
  val configurable = extensions<WebBundlerConfigurable>("com.intellij.projectConfigurable").single()
  if (configPath != null) configurable.configManager.configuration.apply { path = configPath; mode = WebBundlerConfigurationMode.MANUAL }
  val element = object : JSFile {
    override val name: String = source.name
    override val virtualFile: VirtualFile = source
  }
  for (bundler in extensions<WebBundlerDefinition>("JavaScript.webBundlerDefinition")) {
    println("bundler: ${bundler.id}")
    val manager = bundler.getConfigManager(project)
    val directory = if (source.isDirectory) source else source.parent!!
    val context = manager.computeConfigEvaluationContext(element, directory, manager.configuration.mode == WebBundlerConfigurationMode.MANUAL).orElse(null)
    println("settings: title ${configurable.displayName}, id ${configurable.id}")
    if (context == null) {
      println("config: none")
      continue
    }
    println("config: ${context.configFile.path}, working folder: ${context.workingDir ?: context.configFile.parent?.path}, " +
            "settings filter takes it: ${configurable.fileFilter.value(context.configFile)}")
    try {
      val config = bundler.createConfigExecutor(project).evaluate(context)
      with(config.resolve) { println("resolve: alias ${alias.values}, modules $modules, modulesDirectories $modulesDirectories, extensions $extensions, roots $roots") }
      println("output: path ${config.output.path}, filename ${config.output.filename}")
    }
    catch (e: IllegalStateException) {
      println("reading failed: ${e.message}")
    }
    println("schema enabled for ${context.configFile.name}: ${JsonSchemaService.Impl.get(project).isApplicableToFile(context.configFile)}")
  }
  println("excluded: ${extensions<DirectoryIndexExcludePolicy>("com.intellij.directoryIndexExcludePolicy").flatMap { it.getExcludeUrlsForProject().asList() }}")
  println("schema enabled for ${source.name}: ${JsonSchemaService.Impl.get(project).isApplicableToFile(source)}")
}
