/*
 * Gives a file's name lowercased using the JVM default locale.
 */
package com.tencent.ep.transfer

import java.io.File

object LowerCaseName : (File) -> String {
    override fun invoke(file: File): String {
        return file.name.lowercase(java.util.Locale.getDefault())
    }
}
