/*
 * One report record for the data distribution engine. It holds a rule id, an event type and count,
 * a return code, a string context map, the item the event belongs to, and a feature map keyed by
 * DataTypeAndId. The fields map onto tags 0 to 9, all optional, and readFrom and writeTo must give
 * each field the same tag. Primitive fields are always written, while the two maps and the two
 * strings are written only when non-null.
 */
package DDS;

import DC.DataTypeAndId;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

/**
 *上报信息包
 */
public final class ReportEventReqEntry extends JceStruct {

    /**
     *数据分发规则ID
     */
    public  long dataDistributeRuleId = 0L;


    /**
     *事件类型
     */
    public  int eventType = 0;


    /**
     *上报个数
     */
    public  int eventCnt = 0;


    /**
     *返回码
     */
    public  int retCode = 0;


    /**
     *请求环境上下文
     */
    public  Map<String, String> reqContext = null;


    /**
     *预留: 额外的上报内容描述
     */
    public  String itemEventReportContext = "";


    /**
     *事件所属的Item Category
     */
    public  int categoryId = 0;


    /**
     *事件所属的Item类型
     */
    public  int itemType = 0;


    /**
     *事件所属的Item
     */
    public  String itemId = "";


    /**
     *特征map
     */
    public  Map<DataTypeAndId, String> envFeatureContainer = null;

    public ReportEventReqEntry() {
    }

    public ReportEventReqEntry(long dataDistributeRuleId, int eventType, int eventCnt, int retCode, Map<String, String> reqContext, String itemEventReportContext, int categoryId, int itemType, String itemId, Map<DataTypeAndId, String> envFeatureContainer) {
        this.dataDistributeRuleId = dataDistributeRuleId;
        this.eventType = eventType;
        this.eventCnt = eventCnt;
        this.retCode = retCode;
        this.reqContext = reqContext;
        this.itemEventReportContext = itemEventReportContext;
        this.categoryId = categoryId;
        this.itemType = itemType;
        this.itemId = itemId;
        this.envFeatureContainer = envFeatureContainer;
    }

    public void readFrom(JceInputStream jceInputStream) {
        // Each primitive read passes the field's current value as the default, so a tag missing
        // from the stream keeps the value the object already held, for example 0 on a fresh
        // instance.
        dataDistributeRuleId = (long) jceInputStream.read(dataDistributeRuleId, 0, false);
        eventType = (int) jceInputStream.read(eventType, 1, false);
        eventCnt = (int) jceInputStream.read(eventCnt, 2, false);
        retCode = (int) jceInputStream.read(retCode, 3, false);
        // The cache map is a template that tells the stream the key and value types, and the
        // decoded map is assigned to the field.
        reqContext = (Map<String, String>) jceInputStream.read(cache_reqContext, 4, false);
        itemEventReportContext = jceInputStream.readString(5, false);
        categoryId = (int) jceInputStream.read(categoryId, 6, false);
        itemType = (int) jceInputStream.read(itemType, 7, false);
        itemId = jceInputStream.readString(8, false);
        // Keys decode into DataTypeAndId, whose equals and hashCode compare both ints, so two keys
        // with the same type and id collapse into one entry.
        envFeatureContainer = (Map<DataTypeAndId, String>) jceInputStream.read(cache_envFeatureContainer, 9, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {

        jceOutputStream.write(dataDistributeRuleId, 0);
        jceOutputStream.write(eventType, 1);
        jceOutputStream.write(eventCnt, 2);
        jceOutputStream.write(retCode, 3);
        if (null != reqContext) {
            jceOutputStream.write(reqContext, 4);
        }
        if (null != itemEventReportContext) {
            jceOutputStream.write(itemEventReportContext, 5);
        }
        jceOutputStream.write(categoryId, 6);
        jceOutputStream.write(itemType, 7);
        if (null != itemId) {
            jceOutputStream.write(itemId, 8);
        }
        if (null != envFeatureContainer) {
            jceOutputStream.write(envFeatureContainer, 9);
        }

    }

    static int cache_eventType;

    static int cache_retCode;

    /**
     * A single empty-string pair gives the template String key and value types for decoding tag 4.
     */
    static Map<String, String> cache_reqContext = new HashMap<String, String>();

    static {
        cache_reqContext.put("", "");
    }

    static int cache_itemType = 0;

    static Map<DataTypeAndId, String> cache_envFeatureContainer = new HashMap<DataTypeAndId, String>();

    static {
        // A default (0,0) key with an empty value gives the tag 9 template its DataTypeAndId key
        // type.
        DataTypeAndId id = new DataTypeAndId();
        cache_envFeatureContainer.put(id, "");
    }

}
