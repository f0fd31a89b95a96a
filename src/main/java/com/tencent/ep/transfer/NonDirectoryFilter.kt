/*
 * Accepts every File that is not a directory, including paths that do not exist.
 */
package com.tencent.ep.transfer

import java.io.File

object NonDirectoryFilter : (File) -> Boolean {
    override fun invoke(file: File): Boolean {
        return !file.isDirectory
    }
}
