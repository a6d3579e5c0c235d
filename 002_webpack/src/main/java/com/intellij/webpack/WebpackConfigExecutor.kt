/*
 * Runs a project's webpack config in Node and turns what it prints into a WebBundlerConfig.
 * configureCommandLine adds Node options for the module system and for TypeScript or Babel
 * configs. It then adds an inline script that loads the config and prints its resolve and output
 * sections as JSON after a marker. parseJsonResult reads that JSON with a lenient streaming
 * reader. It hands the resolve and output values to parsers that fill the config and map
 * target-side paths back to local ones through convertPathToLocal and convertPathsToLocal.
 */
package com.intellij.webpack

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.google.gson.stream.JsonReader
import com.intellij.execution.target.value.TargetValue
import com.intellij.javascript.nodejs.execution.NodeTargetRun
import com.intellij.lang.javascript.buildTools.bundler.WebBundlerConfig
import com.intellij.lang.javascript.buildTools.bundler.WebBundlerConfigExecutor
import com.intellij.lang.javascript.buildTools.bundler.WebBundlerResolveAlias
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfoRt
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.text.StringUtil
import com.intellij.webcore.util.JsonUtil
import java.io.StringReader

class WebpackConfigExecutor(project: Project) : WebBundlerConfigExecutor(project, "Webpack") {

  override fun configureCommandLine(targetRun: NodeTargetRun,
                                    file: String,
                                    workingDir: String,
                                    isESModule: Boolean) {
    val commandLine = targetRun.commandLineBuilder
    // With --input-type module, the -e code is evaluated as an ES module, where require is not
    // defined, so the config must be loaded with dynamic import.
    if (isESModule) {
      commandLine.addParameter("--input-type")
      commandLine.addParameter("module")
    }
    // TypeScript configs need ts-node to be compiled on load. ES modules use its loader hook, and
    // CommonJS preloads its register module with -r.
    if (TypeScriptUtil.isTypeScriptFile(file)) {
      if (isESModule) {
        commandLine.addParameter("--loader")
        commandLine.addParameter("ts-node/esm")
      }
      else {
        commandLine.addParameter("-r")
        commandLine.addParameter("ts-node/register")
      }
    }

    // Only CommonJS gets the require.main stub, because require does not exist in module input and
    // the line would throw there.
    val configRequire =
      if (isESModule) ""
      else "require.main = { require: require };"
    // For example, webpack.config.babel.js in CommonJS mode first tries @babel/register and falls
    // back to babel-register. ESM configs skip this because the snippet uses require.
    val beforeConfigRead = if (file.contains(".babel.") && !isESModule) {
      """
      try {
        require('@babel/register');
      } catch (e) {
        require('babel-register');
      }
      """.trimIndent()
    }
    else ""
    // An .mjs file is loaded with import() even when isESModule is false. For example,
    // webpack.config.mjs goes down this branch, since require cannot load it as an ES module.
    val isImport = isESModule || FileUtil.extensionEquals(file, "mjs")
    // Both branches call printConfig with resolvePromise true. In the import branch, a load
    // failure only reaches console.error, so no marker or JSON is printed.
    val importOrRequire = if (isImport) {
      "import(modulePath).then(config => printConfig(config, true)).catch(err => console.error(err));"
    }
    else {
      "var config = require(modulePath);\nprintConfig(config, true);"
    }

    // Node takes the script text from the argument that follows -e, so the two parameters must
    // stay adjacent and come after the Node options added above.
    commandLine.addParameter("-e")
    // The path is the target-side form of the config file, so escaping and the file URL prefix are
    // applied lazily to the value the target resolves.
    val path = targetRun.path(file)
    // The path is placed inside a single-quoted JS literal, so backslashes are doubled (C:\a\b
    // becomes C:\\a\\b) and single quotes escaped. The script calls function configs with {development: true}, awaits a
    // returned promise once, and merges array configs. When merging, the first output wins,
    // aliases are combined with later keys overriding earlier ones, and extensions and modules are
    // concatenated. It drops resolve.plugins, prints the marker before the JSON, and exits so that
    // open handles cannot keep Node running.
    commandLine.addParameter(TargetValue.map(path) {
      // ESM and .mjs imports on Windows need a "file:///" URL instead of a plain path
      val safePath = StringUtil.escapeBackSlashes(it).replace("'", "\\'")
      val modulePath = if (isImport && SystemInfoRt.isWindows) "file:///$safePath" else safePath
      """
        $configRequire
        $beforeConfigRead
  
        function mergeConfigs(array){
          var result = {};
          for (var i = 0; i < array.length; i++) {
            var obj = array[i];
            result.output = result.output || obj.output;
            if (!result.resolve) {
              result.resolve = obj.resolve;
            } else if (obj.resolve) {
              if (!result.resolve.alias) {
                result.resolve.alias = obj.resolve.alias;
              } else if (obj.resolve.alias) {
                result.resolve.alias = Object.assign(result.resolve.alias, obj.resolve.alias);
              }
              if (!result.resolve.extensions) {
                result.resolve.extensions = obj.resolve.extensions;
              } else if (obj.resolve.extensions) {
                result.resolve.extensions = result.resolve.extensions.concat(obj.resolve.extensions);
              }
              if (!result.resolve.modules) {
                result.resolve.modules = obj.resolve.modules;
              } else if (obj.resolve.modules) {
                result.resolve.modules = result.resolve.modules.concat(obj.resolve.modules);
              }
              if (!result.resolve.modulesDirectories) {
                result.resolve.modulesDirectories = obj.resolve.modulesDirectories;
              } else if (obj.resolve.modulesDirectories) {
                result.resolve.modulesDirectories = result.resolve.modulesDirectories.concat(obj.resolve.modulesDirectories);
              }
              result.resolve.root = result.resolve.root || obj.resolve.root;
            }
          }
          return result;
        }
  
        function printConfig(config, resolvePromise) {
          if (config.default !== undefined) config = config.default;
          if (typeof config === 'function') config = config({development: true}, {});
          if (resolvePromise && typeof Promise !== 'undefined') {
            Promise.resolve(config).then(function(value) {
              printConfig(value, false)
            });
            return;
          }
          if (Array.isArray(config)) {
            config = mergeConfigs(config);
          }
          config = {resolve: config.resolve, output: config.output}
          if (config.resolve) config.resolve.plugins = undefined;
          console.log("$marker");
          console.log(JSON.stringify(config, null, 1));
          process.exit(0);
        }
  
        var modulePath = '$modulePath';
        $importOrRequire
        """.trimIndent().trim()
    })

  }

  /**
   * Fields stay at their defaults when the printed object has no resolve or output key, because
   * JSON.stringify omits undefined properties. The use block closes the reader even if parsing
   * throws.
   */
  override fun parseJsonResult(result: String, targetRun: NodeTargetRun): WebBundlerConfig {
    val config = WebBundlerConfig()
    JsonReader(StringReader(result)).use { reader ->
      reader.isLenient = true
      parseRootConfig(reader, config, targetRun)
    }
    return config
  }


  /**
   * The root must be a JSON object, or Gson's beginObject throws. Keys other than resolve and
   * output are consumed with skipValue so the reader stays positioned on the next name.
   */
  private fun parseRootConfig(reader: JsonReader,
                              config: WebBundlerConfig,
                              targetRun: NodeTargetRun) {
    reader.beginObject()
    while (reader.hasNext()) {
      val name = reader.nextName()
      when (name) {
        "resolve" -> parseResolve(reader, config, targetRun)
        "output" -> parseOutput(reader, config, targetRun)
        else -> reader.skipValue()
      }
    }
    reader.endObject()
  }

  /**
   * JsonParser.parseReader consumes the whole resolve value, so the caller's loop can continue
   * with the next key. A value that is not an object, such as null, is consumed and ignored.
   */
  private fun parseResolve(reader: JsonReader,
                           config: WebBundlerConfig,
                           targetRun: NodeTargetRun) {
    val element = JsonParser.parseReader(reader)
    if (element !is JsonObject) return

    // Each alias entry is handled on its own, so one malformed alias value does not stop the
    // others.
    val alias = JsonUtil.getChildAsObject(element, "alias")
    alias?.entrySet()?.forEach {
      parseResolveAlias(it.key, it.value, config, targetRun)
    }
    val modules = JsonUtil.getChildAsStringList(element, "modules")
    if (modules != null) {
      // When convertPathsToLocal returns null the modules are dropped. Otherwise they are appended
      // to whatever the list already holds.
      val localModules = convertPathsToLocal(modules, targetRun)
      if (localModules != null) config.resolve.modules.addAll(localModules)
    }
    val modulesDirectories = JsonUtil.getChildAsStringList(element, "modulesDirectories")
    if (modulesDirectories != null) {
      val localModulesDirectories = convertPathsToLocal(modulesDirectories, targetRun)
      if (localModulesDirectories != null) config.resolve.modulesDirectories.addAll(localModulesDirectories)
    }
    val extensions = JsonUtil.getChildAsStringList(element, "extensions")
    if (extensions != null) {
      // Extensions are file suffixes, not paths, so they are stored without conversion.
      config.resolve.extensions.addAll(extensions)
    }
    val roots = JsonUtil.getChildAsStringList(element, "roots")
    if (roots != null) {
      val localRoots = convertPathsToLocal(roots, targetRun)
      if (localRoots != null) config.resolve.roots.addAll(localRoots)
    }
  }

  /**
   * An alias value may be a single string or an array of strings; objects, booleans and numbers
   * are ignored. For example, "@": "/src" stores alias "@" with the local form of /src. A blank
   * key or an empty list stores nothing, and a repeated key replaces the earlier entry.
   */
  private fun parseResolveAlias(key: String,
                                element: JsonElement,
                                config: WebBundlerConfig,
                                targetRun: NodeTargetRun) {
    val pathMappings = mutableListOf<String>()
    if (element is JsonPrimitive && element.isString) {
      pathMappings.add(element.asString)
    }
    else if (element is JsonArray) {
      val paths = JsonUtil.arrayToStringList(element)
      pathMappings.addAll(paths)
    }

    if (key.isNotBlank() && pathMappings.isNotEmpty()) {
      val localMappings = convertPathsToLocal(pathMappings, targetRun)
      config.resolve.alias[key] = WebBundlerResolveAlias(key, localMappings.toMutableList())
    }
  }

  /**
   * Both fields are overwritten even when absent, so a missing path or filename sets null. Only
   * path is converted to a local path; filename stays as webpack printed it.
   */
  private fun parseOutput(reader: JsonReader,
                          config: WebBundlerConfig,
                          targetRun: NodeTargetRun) {
    val element = JsonParser.parseReader(reader)
    if (element !is JsonObject) return

    val output = config.output
    output.path = JsonUtil.getChildAsString(element, "path")?.let {
      convertPathToLocal(it, targetRun)
    }
    output.filename = JsonUtil.getChildAsString(element, "filename")
  }
}
