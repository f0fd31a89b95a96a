/*
 * Carries a login request made of an open ID, union ID, open key and app ID, the strings lc, imei,
 * guid and imsi, and then an optional account status flag, nickname and head image URL. readFrom
 * and writeTo share tags 0 to 10; tags 0 to 7 are required and 8 to 10 are optional on decode.
 * Instances are built empty for decoding, or filled through the second constructor for sending.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class OpenQQLoginReq extends JceStruct
{

    public OpenQQLoginReq()
    {
        openQQOpenId = "";
        openQQUnionId = "";
        openQQOpenKey = "";
        appId = "";
        lc = "";
        imei = "";
        guid = "";
        imsi = "";
        setAccountStatus = 0;
        nickName = "";
        headUrl = "";
    }

    /**
     * The eight string reads at tags 0 to 7 are required, so an encoding missing any one of them
     * fails to decode. setAccountStatus keeps 0 as its fallback when tag 8 is absent.
     */
    public void readFrom(JceInputStream jceinputstream)
    {
        openQQOpenId = jceinputstream.readString(0, true);
        openQQUnionId = jceinputstream.readString(1, true);
        openQQOpenKey = jceinputstream.readString(2, true);
        appId = jceinputstream.readString(3, true);
        lc = jceinputstream.readString(4, true);
        imei = jceinputstream.readString(5, true);
        guid = jceinputstream.readString(6, true);
        imsi = jceinputstream.readString(7, true);
        setAccountStatus = jceinputstream.read(setAccountStatus, 8, false);
        nickName = jceinputstream.readString(9, false);
        headUrl = jceinputstream.readString(10, false);
    }

    /**
     * nickName and headUrl are written only when non-null, so a request built with nulls for those
     * two leaves tags 9 and 10 out. The strings at tags 0 to 7 get no such check and need to be
     * set before encoding.
     */
    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(openQQOpenId, 0);
        jceoutputstream.write(openQQUnionId, 1);
        jceoutputstream.write(openQQOpenKey, 2);
        jceoutputstream.write(appId, 3);
        jceoutputstream.write(lc, 4);
        jceoutputstream.write(imei, 5);
        jceoutputstream.write(guid, 6);
        jceoutputstream.write(imsi, 7);
        jceoutputstream.write(setAccountStatus, 8);
        if(nickName != null)
            jceoutputstream.write(nickName, 9);
        if(headUrl != null)
            jceoutputstream.write(headUrl, 10);
    }

    /**
     * Defaults are assigned and then overwritten by the arguments, so the result holds exactly
     * what was passed, nulls included.
     */
    public OpenQQLoginReq(String openQQOpenIdValue, String openQQUnionIdValue, String openQQOpenKeyValue, String appIdValue, String lcValue, String imeiValue, String guidValue,
            String imsiValue, int setAccountStatusValue, String nickNameValue, String headUrlValue)
    {
        openQQOpenId = "";
        openQQUnionId = "";
        openQQOpenKey = "";
        appId = "";
        lc = "";
        imei = "";
        guid = "";
        imsi = "";
        setAccountStatus = 0;
        nickName = "";
        headUrl = "";
        openQQOpenId = openQQOpenIdValue;
        openQQUnionId = openQQUnionIdValue;
        openQQOpenKey = openQQOpenKeyValue;
        appId = appIdValue;
        lc = lcValue;
        imei = imeiValue;
        guid = guidValue;
        imsi = imsiValue;
        setAccountStatus = setAccountStatusValue;
        nickName = nickNameValue;
        headUrl = headUrlValue;
    }

    public String openQQOpenId;
    public String openQQUnionId;
    public String openQQOpenKey;
    public String appId;
    public String lc;
    public String imei;
    public String guid;
    public String imsi;
    public int setAccountStatus;
    public String nickName;
    public String headUrl;
}
