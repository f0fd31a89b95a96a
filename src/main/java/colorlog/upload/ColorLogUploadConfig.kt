/*
 * Holds the debug-log upload settings: a Wi-Fi-only flag that defaults to true, and a set of date
 * strings that create fills from an argument list. The companion separately keeps the dates
 * waiting for upload in PrefStore as one dash-joined string, which saveDates writes and loadDates
 * splits, so a date survives the round trip only if it contains no dash.
 */
package colorlog.upload

import app.colorlog.core.ColorLogConfig
import com.tencent.gallerymanager.prefs.PrefStore

/**
 * 调试日志上传 配置
 */
class ColorLogUploadConfig{
    private var mOnlyWifi: Boolean = true
    private val mDatesSet: HashSet<String> = HashSet()

    fun getOnlyWifi(): Boolean {
        return mOnlyWifi
    }

    fun getDatesSet(): HashSet<String> {
        return mDatesSet
    }

    override fun toString(): String {
        return "ColorLogUploadConfig{" +
                "mOnlyWifi=" + mOnlyWifi +
                ", mDatesSet=" + mDatesSet +
                '}'.toString()
    }

    companion object {

        /**
         * With fewer than two args the defaults stay. args[0] must parse as an integer or
         * Integer.valueOf throws. For args[1], "a,b," adds a and b, because trailing empty pieces
         * are dropped.
         */
        fun create(args: List<String>): ColorLogUploadConfig {
            val config = ColorLogUploadConfig()
            if (args.size >= 2) {
                config.mOnlyWifi = ColorLogConfig.factory.toBoolean(Integer.valueOf(args[0]))
                if(args[1].isNotEmpty()){
                    for (item in args[1].split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()) {
                        config.getDatesSet().add(item)
                    }
                }
            }
            return config
        }

        /**
         * 加载 要上传的日志日期list
         */
        fun loadDates(): Set<String> {
            val dateList = HashSet<String>()
            val strings = PrefStore.getInstance().getString("color_log_wait_upload_dates", "")
            // An unset preference gives an empty set, because the single empty piece from
            // splitting "" is dropped.
            for (string in strings.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()) {
                dateList.add(string)
            }
            return dateList
        }


        fun saveDates(value: Set<String>) {
            val stringBuffer = value.joinToString("-")
            PrefStore.getInstance().setString("color_log_wait_upload_dates", stringBuffer)
        }

    }

}
