/*
 * Keeps a cache of daily content keyed by date and serves sections of it to callers. refreshAll
 * fetches every section in one request on a background coroutine, sending the cached JSON first
 * and the refreshed JSON afterwards, both on the main thread. fetchAndCache fetches one section
 * while blocking and stores it under the date the server returns. Reads go through getCachedValue,
 * which looks the cache up with today's padded date. getJsonKey maps each DailyKeyType to the
 * response field that holds its section.
 */
package com.tencent.gallerymanager.daily

import com.tencent.gallerymanager.ui.main.postcard.PostCardConfigUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Calendar

object DailyDataMgr {
    private val tag = "d"
    private val cache = DailyJsonCache()

    @JvmStatic
    fun refreshAll(onCache: ((String) -> Unit)?, onNet: ((String?) -> Unit)?) {
        // GlobalScope ties the work to no caller lifecycle, and the method returns at once.
        GlobalScope.launch {
            val currTime = PostCardConfigUtils.getTodayDatePadded()
            onCache?.let {
                // The cached snapshot is built off the main thread, and only the callback is
                // switched to Main.
                val json = cache.toJson(currTime)

                withContext(Dispatchers.Main) {
                    it(json)
                }
            }

            // When fetchData yields null, such as when offline, the coroutine ends without calling
            // onNet. onNet receives null only when the response cannot be parsed.
            var json = DailyApi.fetchData("getAllLuckyDatas") ?: return@launch

            try {
                val jsonObject = JSONObject(json)
                val data = jsonObject.getJSONObject("data")
                // onNet then gets today's view rebuilt from the cache, not the raw response.
                cache.saveJson(data)

                withContext(Dispatchers.Main) {
                    onNet?.invoke(cache.toJson(currTime))
                }
            } catch (e: JSONException) {
                withContext(Dispatchers.Main) {
                    onNet?.invoke(null)
                }
            }
        }
    }

    /**
     * @return 需要展示的入口item
     */
    @JvmStatic
    fun getEntryList(): List<DailyEntryBean>? {
        // runBlocking blocks the calling thread, although the body only reads the cache
        // synchronously.
        return runBlocking {
            val resultArray = ArrayList<DailyEntryBean>()
            val json = getCachedValue(DailyKeyType.KEY_ENTRY)

            if (json != null) {
                try {
                    val jsonArray = JSONArray(json)

                    for (i in 0 until jsonArray.length()) {
                        // Each element needs a contentInfo object with type, title and subtitle. A
                        // missing field throws JSONException, which discards the whole list.
                        val jsonObject = jsonArray.getJSONObject(i).getJSONObject("contentInfo")
                        val type = jsonObject.getInt("type")
                        val title = jsonObject.getString("title")
                        val subTitle = jsonObject.getString("subtitle")

                        resultArray.add(DailyEntryBean(type, title, subTitle))
                    }

                    val canShowArray = ArrayList<DailyEntryBean>()

                    for (bean in resultArray) {
                        // The hour uses the device's default time zone. At 11:30 the hour is 11,
                        // so a type 2 entry is still shown; at 12:05 or 03:00 it is hidden. Other
                        // types are always kept.
                        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
                        // type 2 entries are only shown between 4 and 11 o'clock
                        val needShow =
                            !(bean.type == 2 && (4 > hour || 11 < hour))

                        if (needShow) canShowArray.add(bean)
                    }

                    return@runBlocking canShowArray
                } catch (e: JSONException) {
                }

                // null means there was no cached value or the parse failed. That differs from an
                // empty list, which means every entry was filtered out.
                return@runBlocking null
            }

            return@runBlocking null
        }
    }

    /**
     * 从互联网请求数据
     *
     * @param dailyType               需要请求的类型
     */
    fun fetchAndCache(dailyType: DailyKeyType): String {
        // Blocks the calling thread for the whole network round trip.
        val json = DailyApi.fetchDailyJson(dailyType)
        if (json != null) {
            try {
                val dailyNetBean = JSONObject(json)
                val data = dailyNetBean.getJSONObject("data")
                val date = data.getString("date")
                // The section is stored under the response's own date, which may not match the
                // padded date that getCachedValue looks up.
                val innerJson = data.getString(getJsonKey(dailyType))

                cache.put(date, dailyType, innerJson)

                return innerJson
            } catch (e: JSONException) {
                // A failed fetch and a parse failure both return an empty string, never null.
                return ""
            }
        }

        return ""
    }

    /**
     * 获取当前日期的数据
     *
     * @param type                                       需要得到的类型
     */
    fun getCachedValue(type: DailyKeyType): String? {
        // Uses the same padded date format as refreshAll, so both read the same cache entries.
        val currTime = PostCardConfigUtils.getTodayDatePadded()
        return cache.get(currTime, type)
    }

    /**
     * @return 网络请求结果中，对应各接口数据字段的key
     */
    fun getJsonKey(key: DailyKeyType): String {
        // The when has no else branch, so adding a DailyKeyType value requires a new branch here.
        return when (key) {
            DailyKeyType.KEY_ENTRY -> "contentList"
            DailyKeyType.KEY_HEADER -> "headerInfo"
            DailyKeyType.KEY_ALMANA -> "almanacList"
            DailyKeyType.KEY_FESTIVAL -> "festivalList"
            DailyKeyType.KEY_MORNING -> "morningInfo"
            DailyKeyType.KEY_DAYSIGN -> "daySignInfo"
            DailyKeyType.KEY_DAYNEWS -> "news"
        }
    }
}
