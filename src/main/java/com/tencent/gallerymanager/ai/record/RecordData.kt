package com.tencent.gallerymanager.ai.record

/**
 * One line of the AI portrait recharge records: a creation ("create") or reset ("reset") quota,
 * given with the VIP month ("vip") or bought ("buy"). Times are "yyyy-MM-dd HH:mm" text; records
 * are grouped by the month they were given in.
 */
class RecordData {
    data class RecordItem(
        val actionText: String,
        val createTime: String,
        val expiredTime: String,
        val count: Int,
        val recordType: String,
        val isExpired: Boolean
    ) {
        val groupKey: String
            get() = createTime.take(7)
    }
}
