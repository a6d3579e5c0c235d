/*
 * Webpack configuration with an optional path and mode, both defaulting to null and handed to the
 * bundler base.
 */
package com.intellij.webpack

import com.intellij.lang.javascript.buildTools.bundler.WebBundlerConfiguration
import com.intellij.lang.javascript.buildTools.bundler.WebBundlerConfigurationMode

class WebpackConfiguration(path: String? = null,
                           mode: WebBundlerConfigurationMode? = null) : WebBundlerConfiguration(path, mode)
