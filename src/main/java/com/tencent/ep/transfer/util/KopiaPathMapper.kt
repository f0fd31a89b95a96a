/*
 * Maps Kopia snapshot paths onto files under external storage. cleanVirtualPrefix strips one known
 * mount prefix, and the safety checks validate each slash-separated segment. resolveContainedFile
 * walks those segments under a root and requires the canonical result to stay inside it.
 * resolveRealFile and subDirOf apply the same cleaning before doing their work.
 */
package com.tencent.ep.transfer.util

import android.os.Environment
import java.io.File
import java.io.IOException

/**
 * Kopia 快照虚拟路径 ↔ 本地真实文件路径映射工具。
 *
 * 统一管理 "Media/Photos"、"Media/Videos" 等前缀的清洗、
 * 以及虚拟相对路径 → [File] 的转换逻辑。
 */
object KopiaPathMapper {

    // 使用 "^/?" 写法，同时容忍有无前导斜杠
    private val VIRTUAL_PREFIX_REGEX = listOf(
        Regex("^/?Media/Photos(?:/|$)"),
        Regex("^/?Media/Videos(?:/|$)"),
        Regex("^/?Photos(?:/|$)"),
        Regex("^/?Videos(?:/|$)")
    )

    /**
     * 去除 kopia 虚拟快照路径的挂载前缀，还原为相对于存储根的相对路径。
     */
    @JvmStatic
    fun cleanVirtualPrefix(virtualPath: String): String {
        if (virtualPath.isEmpty()) return virtualPath
        var path = virtualPath
        // Only the first matching prefix is stripped, so "Media/Photos/Media/Videos/a.jpg" becomes
        // "Media/Videos/a.jpg", and the (?:/|$) guard leaves "Photosx/a" unchanged.
        for (regex in VIRTUAL_PREFIX_REGEX) {
            if (regex.containsMatchIn(path)) {
                path = regex.replaceFirst(path, "")
                break
            }
        }
        return path
    }

    /**
     * 单段文件名/目录名是否安全。
     *
     * 只允许普通名称段，拒绝空白名、当前目录、上级目录、路径分隔符、反斜杠、
     * 冒号和控制字符。
     */
    @JvmStatic
    fun isSafeFileName(name: String): Boolean {
        if (name.isBlank()) return false
        if (name == "." || name == "..") return false
        // Codes below 0x20 and DEL are rejected, while other non-ASCII characters pass.
        return name.all { ch ->
            ch != '/' && ch != '\\' && ch != ':' && ch.code >= 0x20 && ch.code != 0x7F
        }
    }

    /**
     * 校验存储根内相对路径，拒绝绝对路径、空段、盘符、`.`、`..` 和控制字符。
     */
    @JvmStatic
    fun isSafeRelativePath(path: String, allowEmpty: Boolean = false): Boolean {
        if (path.isEmpty()) return allowEmpty
        // A leading, trailing or doubled slash yields an empty segment that isBlank rejects, so
        // "/a" and "a//b" both fail.
        return path.split('/').all(::isSafeFileName)
    }

    /**
     * 校验远端 Kopia 快照携带的路径。
     *
     * 先按已知虚拟前缀归一化，再验证相对段。
     */
    @JvmStatic
    fun isSafeSnapshotPath(path: String): Boolean {
        return isSafeRelativePath(cleanVirtualPrefix(path))
    }

    /**
     * 判断相对路径是否指向用户可见外部存储共享区域：
     * 路径须安全，且首段不是 `Android`（忽略大小写）。
     */
    @JvmStatic
    fun isSharedMediaPath(path: String): Boolean {
        if (!isSafeRelativePath(path)) return false
        // With no slash, substringBefore returns the whole path, so a bare "android" is refused
        // too.
        val firstSegment = path.substringBefore('/')
        return !firstSegment.equals("Android", ignoreCase = true)
    }

    /**
     * 在 [root] 内解析相对路径。
     *
     * 逐段检查：父目录中列出但 exists() 为 false 的段（如悬空符号链接）直接拒绝；
     * 最终 canonical 路径须位于 root 内且与绝对路径一致，否则返回 null。
     */
    @JvmStatic
    fun resolveContainedFile(root: File, relativePath: String): File? {
        if (!isSharedMediaPath(relativePath)) return null
        return try {
            val canonicalRoot = root.canonicalFile
            var parent = canonicalRoot
            // A segment that the parent lists but whose exists() is false, such as a dangling
            // link, aborts resolution, while a missing segment passes so not-yet-created paths can
            // resolve.
            for (segment in relativePath.split('/')) {
                val candidate = File(parent, segment)
                if (!candidate.exists()) {
                    val siblings = parent.list()
                    if (siblings != null && siblings.contains(segment)) return null
                }
                parent = candidate
            }
            val candidate = File(canonicalRoot, relativePath).absoluteFile
            val canonicalCandidate = candidate.canonicalFile
            // Appending the separator stops a sibling such as "/sdcard2" from counting as inside
            // "/sdcard".
            val rootPrefix = canonicalRoot.path.trimEnd(File.separatorChar) +
                File.separator
            if (!canonicalCandidate.path.startsWith(rootPrefix)) return null
            // A link along the path makes the canonical form differ from the absolute one, so it
            // is refused even when it points inside the root.
            if (canonicalCandidate != candidate) return null
            canonicalCandidate
        } catch (e: IOException) {
            null
        } catch (e: SecurityException) {
            null
        }
    }

    /**
     * 将 kopia 虚拟相对路径还原为本地真实存储下的 [File]。
     *
     * 拒绝不安全路径与宿主 Android 目录；外部存储不可用或解析失败时返回 null。
     */
    @JvmStatic
    fun resolveRealFile(virtualPath: String): File? {
        val relativePath = cleanVirtualPrefix(virtualPath)
        if (!isSharedMediaPath(relativePath)) return null
        val storageRoot = Environment.getExternalStorageDirectory() ?: return null
        return resolveContainedFile(storageRoot, relativePath)
    }

    /**
     * 计算虚拟相对路径（去除前缀后）的首段子目录。
     *
     * 路径为空或无子目录时返回空串；路径不安全时抛出 IllegalArgumentException。
     */
    @JvmStatic
    fun subDirOf(virtualPath: String): String {
        val cleaned = cleanVirtualPrefix(virtualPath)
        // The empty check tests the raw input, so a bare "Media/Photos" cleans to "", fails
        // require and throws.
        if (virtualPath.isEmpty()) return ""
        require(isSafeRelativePath(cleaned)) { "Unsafe snapshot path" }
        val slash = cleaned.indexOf('/')
        // A validated path cannot start with a slash, so "DCIM/Camera/a.jpg" gives "DCIM" and
        // "a.jpg" gives "".
        return if (slash > 0) cleaned.substring(0, slash) else ""
    }
}
