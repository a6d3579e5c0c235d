// Stand-in for the IDE: a file type, told by name.
package com.intellij.openapi.fileTypes

open class FileType(val name: String)

object UnknownFileType : FileType("UNKNOWN")
