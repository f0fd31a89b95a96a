/*
 * Holds the common header of an upload: a product code, account, guid and imei, plus optional
 * extra text, file size and product ID. Tags 0 to 3 are required on decode and 4 to 6 are
 * optional. PostPackage and PostPackageJson embed this struct as their tag 0.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PostComm extends JceStruct
{

    public PostComm()
    {
        product = 0;
        account = "";
        guid = "";
        imei = "";
        ext = "";
        filesize = 0;
        productId = 0;
    }

    /**
     * filesize and productId pass their current values as fallbacks, so a header without tags 5
     * and 6 decodes with both left at 0.
     */
    public void readFrom(JceInputStream jceinputstream)
    {
        product = jceinputstream.read(product, 0, true);
        account = jceinputstream.readString(1, true);
        guid = jceinputstream.readString(2, true);
        imei = jceinputstream.readString(3, true);
        ext = jceinputstream.readString(4, false);
        filesize = jceinputstream.read(filesize, 5, false);
        productId = jceinputstream.read(productId, 6, false);
    }

    /**
     * Among the strings, only ext is optional, and it is skipped when null. filesize and productId
     * are primitives and are written on every call, even when they are 0.
     */
    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(product, 0);
        jceoutputstream.write(account, 1);
        jceoutputstream.write(guid, 2);
        jceoutputstream.write(imei, 3);
        if(ext != null)
            jceoutputstream.write(ext, 4);
        jceoutputstream.write(filesize, 5);
        jceoutputstream.write(productId, 6);
    }

    /**
     * Arguments replace the defaults one by one, so a null ext stays null and writeTo then omits
     * it.
     */
    public PostComm(int productValue, String accountValue, String guidValue, String imeiValue, String extValue, int filesizeValue, int productIdValue)
    {
        product = 0;
        account = "";
        guid = "";
        imei = "";
        ext = "";
        filesize = 0;
        productId = 0;
        product = productValue;
        account = accountValue;
        guid = guidValue;
        imei = imeiValue;
        ext = extValue;
        filesize = filesizeValue;
        productId = productIdValue;
    }

    static int cache_product;
    public int product;
    public String account;
    public String guid;
    public String imei;
    public String ext;
    public int filesize;
    public int productId;
}
