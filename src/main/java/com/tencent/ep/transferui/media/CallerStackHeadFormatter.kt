package com.tencent.ep.transferui.media

/**
 * 把一帧调用栈格式化为紧凑的 `ClassName.method:Line` 字符串，className 只取末段。
 */
internal object CallerStackHeadFormatter : (StackTraceElement) -> String {
    override fun invoke(frame: StackTraceElement): String {
        // This keeps nested-class suffixes, so "a.b.Outer$Inner" gives "Outer$Inner".
        val cls = frame.className.substringAfterLast('.')
        return "${cls}.${frame.methodName}:${frame.lineNumber}"
    }
}
