package com.tencent.ep.transfer.https

/**
 * Where a text transfer to a PC goes (held by [HttpsUploadManager.ResolvedTextTarget] with its
 * display name). Nothing in the tree reads its members yet, so it has none.
 */
class TextTransferTarget
