/*
 * Holds a common client header: account and login key, lc, platform, model, apiLevel, versionCode,
 * buildNo, channelId, imei and imsi, and an open ID with its own login key. It also carries an
 * optional ProductVer and an optional guid. Tags 0 to 12 are required on decode and tags 13 and 14
 * are optional, and writeTo uses the same tags in the same order. Build instances empty for
 * decoding, or through the full constructor before sending.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PushComm extends JceStruct
{

    public PushComm()
    {
        account = "";
        loginkey = "";
        lc = "";
        platform = 0;
        model = "";
        apiLevel = "";
        versionCode = 0;
        buildNo = 0;
        channelId = "";
        imei = "";
        imsi = "";
        openId = "";
        loginkeyForOpenId = "";
        productVersion = null;
        guid = "";
    }

    /**
     * The thirteen reads at tags 0 to 12 are required, so a header missing any one of them, such
     * as channelId at tag 8, fails to decode. productVersion and guid may be absent.
     */
    public void readFrom(JceInputStream jceinputstream)
    {
        account = jceinputstream.readString(0, true);
        loginkey = jceinputstream.readString(1, true);
        lc = jceinputstream.readString(2, true);
        platform = jceinputstream.read(platform, 3, true);
        model = jceinputstream.readString(4, true);
        apiLevel = jceinputstream.readString(5, true);
        versionCode = jceinputstream.read(versionCode, 6, true);
        buildNo = jceinputstream.read(buildNo, 7, true);
        channelId = jceinputstream.readString(8, true);
        imei = jceinputstream.readString(9, true);
        imsi = jceinputstream.readString(10, true);
        openId = jceinputstream.readString(11, true);
        loginkeyForOpenId = jceinputstream.readString(12, true);
        // cache_productVersion tells the stream to decode tag 13 as a nested ProductVer struct.
        productVersion = (ProductVer)jceinputstream.read(cache_productVersion, 13, false);
        guid = jceinputstream.readString(14, false);
    }

    /**
     * Only the two optional members get null checks. A header built without a ProductVer therefore
     * leaves out tag 13, and a reader sees no tag 13 at all.
     */
    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(account, 0);
        jceoutputstream.write(loginkey, 1);
        jceoutputstream.write(lc, 2);
        jceoutputstream.write(platform, 3);
        jceoutputstream.write(model, 4);
        jceoutputstream.write(apiLevel, 5);
        jceoutputstream.write(versionCode, 6);
        jceoutputstream.write(buildNo, 7);
        jceoutputstream.write(channelId, 8);
        jceoutputstream.write(imei, 9);
        jceoutputstream.write(imsi, 10);
        jceoutputstream.write(openId, 11);
        jceoutputstream.write(loginkeyForOpenId, 12);
        if(productVersion != null)
            jceoutputstream.write(productVersion, 13);
        if(guid != null)
            jceoutputstream.write(guid, 14);
    }

    /**
     * Each field is reset and then set from its argument. productver is stored as the same object
     * reference, so later changes to that ProductVer show up when this header is written.
     */
    public PushComm(String accountValue, String loginkeyValue, String lcValue, int platformValue, String modelValue, String apiLevelValue, int versionCodeValue, int buildNoValue, 
            String channelIdValue, String imeiValue, String imsiValue, String openIdValue, String loginkeyForOpenIdValue, ProductVer productver, String guidValue)
    {
        account = "";
        loginkey = "";
        lc = "";
        platform = 0;
        model = "";
        apiLevel = "";
        versionCode = 0;
        buildNo = 0;
        channelId = "";
        imei = "";
        imsi = "";
        openId = "";
        loginkeyForOpenId = "";
        productVersion = null;
        guid = "";
        account = accountValue;
        loginkey = loginkeyValue;
        lc = lcValue;
        platform = platformValue;
        model = modelValue;
        apiLevel = apiLevelValue;
        versionCode = versionCodeValue;
        buildNo = buildNoValue;
        channelId = channelIdValue;
        imei = imeiValue;
        imsi = imsiValue;
        openId = openIdValue;
        loginkeyForOpenId = loginkeyForOpenIdValue;
        productVersion = productver;
        guid = guidValue;
    }

    static int cache_platform;
    static ProductVer cache_productVersion;
    public String account;
    public String loginkey;
    public String lc;
    public int platform;
    public String model;
    public String apiLevel;
    public int versionCode;
    public int buildNo;
    public String channelId;
    public String imei;
    public String imsi;
    public String openId;
    public String loginkeyForOpenId;
    public ProductVer productVersion;
    public String guid;

    /**
     * Created once when the class loads, so every readFrom call shares this sample. It only tells
     * the decoder which struct type to build.
     */
    static 
    {
        cache_productVersion = new ProductVer();
    }
}
