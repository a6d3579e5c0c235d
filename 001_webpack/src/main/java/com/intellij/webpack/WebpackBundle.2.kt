package com.intellij.webpack

import org.jetbrains.annotations.NonNls

/**
 * Resource bundle base name, resolved on the classpath as messages/WebpackBundle.properties.
 */
@NonNls
private const val BUNDLE = "messages.WebpackBundle"
