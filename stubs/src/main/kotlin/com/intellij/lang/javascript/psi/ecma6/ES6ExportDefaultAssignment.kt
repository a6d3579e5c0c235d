// Stand-in for the IDE: the PSI of `export default …`, plain.
package com.intellij.lang.javascript.psi.ecma6

import com.intellij.lang.javascript.psi.JSElement

interface ES6ExportDefaultAssignment : JSElement
