/*
 * Reads a webpack config by having Node run a generated inline script, then turns the JSON it
 * prints into a WebBundlerConfig. configureCommandLine adds Node flags for ESM and TypeScript. It
 * then adds an -e script that loads the config and unwraps default exports, factory functions and
 * promises. The script merges array configs, keeps only resolve and output, and prints them after
 * a marker line. parseJsonResult streams the root object and hands the resolve and output subtrees
 * to tree-based parsers. Those parsers pass path-like values through the base class's path
 * conversion with the same NodeTargetRun.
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
import com.intellij.webpack.WebpackBundlerDefinition.Companion.BUNDLER_ID
import java.io.StringReader

/**
 * Keys of the printed config JSON that the parsers below look up.
 */
private const val RESOLVE = "resolve"
private const val ALIAS = "alias"
private const val MODULES = "modules"
private const val MODULES_DIRECTORIES = "modulesDirectories"
private const val EXTENSIONS = "extensions"
private const val ROOTS = "roots"
private const val OUTPUT = "output"
private const val PATH = "path"
private const val FILENAME = "filename"

class WebpackConfigExecutor(project: Project) : WebBundlerConfigExecutor(project, BUNDLER_ID) {

  /**
   * Parameters are added in order, so the Node flags come before -e and its script argument.
   */
  override fun configureCommandLine(targetRun: NodeTargetRun,
                                    path: String,
                                    workingDir: String,
                                    isESM: Boolean) {
    val commandLine = targetRun.commandLineBuilder
    // With isESM, the -e script is parsed as an ES module, so it can't use require and loads the
    // config through import().
    if (isESM) {
      commandLine.addParameter("--input-type")
      commandLine.addParameter("module")
    }
    // TypeScript configs need a ts-node hook: the ESM loader when the input is a module, and the
    // CommonJS register hook otherwise.
    if (TypeScriptUtil.isTypeScriptFile(path)) {
      if (isESM) {
        commandLine.addParameter("--loader")
        commandLine.addParameter("ts-node/esm")
      }
      else {
        commandLine.addParameter("-r")
        commandLine.addParameter("ts-node/register")
      }
    }

    // Under -e there is no main module, so CommonJS mode gives config code that reads
    // require.main.require something to call.
    val requireExpression = if (isESM) "" else "require.main = { require: require };"
    var loaders = ""
    // Configs named like webpack.config.babel.js get Babel's register hook. The script tries the
    // scoped package first and falls back to the older name. ESM mode skips this because require
    // is unavailable there.
    if (path.contains(".babel.") && !isESM) {
      loaders = """
        try {
          require('@babel/register');
        } catch (e) {
          require('babel-register');
        }
        """.trimIndent()
    }
    // ESM and .mjs configs can only be loaded through dynamic import, which is asynchronous, so
    // errors are printed rather than thrown.
    val isImport = isESM || FileUtil.extensionEquals(path, "mjs")
    // Both branches call printConfig with resolvePromise set to true, so a config that is a
    // promise is awaited once before printing.
    val runnable = if (isImport) {
                     """import(modulePath).then(config => printConfig(config, true)).catch(err => console.error(err));"""
                   }
                   else {
                     """
                     var config = require(modulePath);
                     printConfig(config, true);
                     """.trimIndent()
                   }

    // -e takes the whole generated script as the next argument.
    commandLine.addParameter("-e")
    // The script is built from the path as the target sees it, so the embedded path is the
    // target-side one, not the local one.
    val valueScript = TargetValue.map(targetRun.path(path)) {
      // escape backslashes and single quotes so the path can be embedded into a single-quoted JS string
      val modulePath = StringUtil.escapeBackSlashes(it).replace("'", "\\'")
      // On Windows, import() rejects bare drive paths such as C:\\a.js, so ESM and .mjs imports get a
      // file URL prefix.
      val prefix = if (isImport && SystemInfoRt.isWindows) "file:///" else ""
      val importPath = prefix + modulePath
      """
        $requireExpression
        $loaders
  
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
  
        var modulePath = '$importPath';
        $runnable
        """.trimIndent().trim()
    }
    commandLine.addParameter(valueScript)
  }

  /**
   * The result is expected to be a single JSON object. An empty or non-object result makes
   * beginObject throw, and the exception reaches the caller.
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
   * Only resolve and output are read, and other keys are skipped. If a key repeats, it is parsed
   * again and adds to the same config.
   */
  private fun parseRootConfig(reader: JsonReader, config: WebBundlerConfig, targetRun: NodeTargetRun) {
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.nextName()) {
        RESOLVE -> parseResolve(reader, config, targetRun)
        OUTPUT -> parseOutput(reader, config, targetRun)
        else -> reader.skipValue()
      }
    }

    reader.endObject()
  }

  private fun parseResolve(reader: JsonReader, config: WebBundlerConfig, targetRun: NodeTargetRun) {
    // The whole subtree is consumed either way. A non-object value such as null parses to a
    // non-JsonObject and is ignored.
    val resolve = JsonParser.parseReader(reader) as? JsonObject ?: return

    val alias = JsonUtil.getChildAsObject(resolve, ALIAS)
    if (alias != null) {
      for (entry in alias.entrySet()) {
        parseResolveAlias(entry.key, entry.value, config, targetRun)
      }
    }

    // Module directories are converted to local paths. Extensions are copied unchanged because
    // they are suffixes, not paths.
    resolve.convertArray(MODULES, targetRun, config.resolve.modules)
    resolve.convertArray(MODULES_DIRECTORIES, targetRun, config.resolve.modulesDirectories)

    val extensions = JsonUtil.getChildAsStringList(resolve, EXTENSIONS)
    if (extensions != null) {
      config.resolve.extensions.addAll(extensions)
    }

    // The key read here is "roots", which the printed JSON must contain for this list to fill.
    resolve.convertArray(ROOTS, targetRun, config.resolve.roots)
  }

  /**
   * An alias value may be one string or an array of strings. Other shapes, such as objects or
   * false, leave linkedTo empty, so the alias is dropped, and so is an alias with a blank key. For
   * example, {"@": "src"} maps @ to the converted form of src.
   */
  private fun parseResolveAlias(key: String, value: JsonElement, config: WebBundlerConfig, targetRun: NodeTargetRun) {
    val linkedTo = mutableListOf<String>()

    if (value is JsonPrimitive && value.isString) {
      linkedTo.add(value.asString)
    }
    else if (value is JsonArray) {
      linkedTo.addAll(JsonUtil.arrayToStringList(value))
    }

    if (key.isBlank() || linkedTo.isEmpty()) return

    val converted = convertPathsToLocal(linkedTo, targetRun)
    // A later alias with the same key replaces the earlier one in the map.
    config.resolve.alias[key] = WebBundlerResolveAlias(key, converted.toMutableList())
  }

  /**
   * A missing field adds nothing. A conversion that returns null also adds nothing, so a list is
   * never partly filled from one call.
   */
  private fun JsonObject.convertArray(name: String, targetRun: NodeTargetRun, list: MutableCollection<String>) {
    val array = JsonUtil.getChildAsStringList(this, name)
    if (array != null) {
      val converted = convertPathsToLocal(array, targetRun)
      if (converted != null) {
        list.addAll(converted)
      }
    }
  }

  /**
   * A non-object output value, including null, returns before config.output is touched.
   */
  private fun parseOutput(reader: JsonReader, config: WebBundlerConfig, targetRun: NodeTargetRun) {
    val output = JsonParser.parseReader(reader) as? JsonObject ?: return

    val outputConfig = config.output

    val path = JsonUtil.getChildAsString(output, PATH)
    // A missing path sets output.path to null, overwriting any value set earlier.
    outputConfig.path = if (path != null) convertPathToLocal(path, targetRun) else null

    // The filename is stored as given because it is a name pattern, not a filesystem path.
    outputConfig.filename = JsonUtil.getChildAsString(output, FILENAME)
  }
}
