/*
 * Runs webpack config files through node and checks the WebBundlerConfig that the webpack executor
 * builds from what node prints. Each case writes its files into the temporary folder with
 * projectWith, then reads resolve and output back. evaluate starts node as a process, so node has
 * to be on the PATH for these tests to run.
 */
package com.intellij.webpack

import com.intellij.lang.javascript.buildTools.bundler.WebBundlerConfig
import com.intellij.lang.javascript.buildTools.bundler.WebBundlerConfigEvaluationContext
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class WebpackConfigExecutorTest {
  @TempDir
  lateinit var dir: Path

  private fun read(config: String, vararg files: Pair<String, String>): WebBundlerConfig {
    val project = projectWith(dir, *files)
    // A null working folder makes evaluate run node in the config's own folder.
    val context = WebBundlerConfigEvaluationContext(project.file(config), null, "Webpack")
    return WebpackBundlerDefinition().createConfigExecutor(project).evaluate(context)
  }

  /**
   * Unwraps each alias object to its paths, so aliases compare as a plain map from key to paths.
   */
  private fun WebBundlerConfig.aliases() = resolve.alias.mapValues { it.value.paths }

  @Test
  fun `reads aliases, modules, extensions and output of a CommonJS config`() {
    val config = read("webpack.config.js", "webpack.config.js" to """
      module.exports = {
        resolve: {alias: {a: '/src/a', b: ['/b1', '/b2'], off: false, ' ': '/blank'},
                  modules: ['node_modules', '/src'], modulesDirectories: ['web_modules'], extensions: ['.js', '.ts'], roots: ['/r']},
        output: {path: '/dist', filename: 'bundle.js'}
      };""")
    // Only a and b come out: the alias set to false and the alias whose key is a blank are
    // dropped, and a single string target becomes a one-element list.
    assertEquals(mapOf("a" to listOf("/src/a"), "b" to listOf("/b1", "/b2")), config.aliases())
    assertEquals(listOf("node_modules", "/src"), config.resolve.modules)
    assertEquals(listOf("web_modules"), config.resolve.modulesDirectories)
    assertEquals(listOf(".js", ".ts"), config.resolve.extensions)
    assertEquals(listOf("/r"), config.resolve.roots)
    assertEquals("/dist" to "bundle.js", config.output.path to config.output.filename)

    // The apostrophe in the folder name must not break the way the config's path reaches node.
    val quoted = read("it's/webpack.config.js", "it's/webpack.config.js" to "module.exports = {output: {filename: 'quoted.js'}};")
    assertEquals("quoted.js", quoted.output.filename)
  }

  @Test
  fun `reads function, promise, array, mjs and ES module configs`() {
    // The exported function is called with an env whose development flag is truthy, and its
    // promise is awaited, so dev resolves to '/dev'.
    val promise = read("f/webpack.config.js", "f/webpack.config.js" to
      "module.exports = env => Promise.resolve({resolve: {alias: {dev: env.development ? '/dev' : '/prod'}}});")
    assertEquals(mapOf("dev" to listOf("/dev")), promise.aliases())

    val array = read("a/webpack.config.js", "a/webpack.config.js" to """
      module.exports = [{resolve: {alias: {x: '/x'}, extensions: ['.js']}, output: {filename: 'first.js'}},
                        {resolve: {alias: {y: '/y'}, extensions: ['.ts']}, output: {filename: 'second.js'}}];""")
    // For an array config, aliases and extensions from both entries are merged in order.
    assertEquals(mapOf("x" to listOf("/x"), "y" to listOf("/y")), array.aliases())
    assertEquals(listOf(".js", ".ts"), array.resolve.extensions)
    // Output is taken from the first entry only.
    assertEquals("first.js", array.output.filename)

    // There is no package.json with a module type here, so the .mjs extension alone must make node
    // load the file as an ES module, or the top-level await would fail.
    val mjs = read("m/webpack.config.mjs", "m/webpack.config.mjs" to
      "export default {output: {filename: await Promise.resolve('mjs.js')}};")
    assertEquals("mjs.js", mjs.output.filename)

    // Here only the package.json's "type": "module" marks the .js config as ESM; evaluate finds it
    // as the nearest package.json above the config.
    val esm = read("e/webpack.config.js", "e/package.json" to """{"type": "module"}""",
                   "e/webpack.config.js" to "export default {output: {filename: 'esm.js'}};")
    assertEquals("esm.js", esm.output.filename)
  }

  @Test
  fun `a config that throws fails with Node's error`() {
    // When the marker line is never printed, evaluate throws IllegalStateException with node's
    // stderr in it, so the thrown error's text shows up.
    val error = assertThrows<IllegalStateException> { read("webpack.config.js", "webpack.config.js" to "throw new Error('broken config');") }
    assertTrue(error.message!!.contains("broken config"), error.message)
  }
}
