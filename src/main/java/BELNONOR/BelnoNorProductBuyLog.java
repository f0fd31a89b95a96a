/*
 * Holds one product purchase record and converts it to and from the JCE tagged binary format, with
 * tags 0 through 12 matched one for one between readFrom and writeTo. Tags 0 to 7 are required on
 * decode and tags 8 to 12 are optional, so an encoding that stops after tag 7 still decodes. The
 * no-argument constructor supplies the defaults that readFrom then overwrites. The full
 * constructor sets every field at once when building a record to send.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class BelnoNorProductBuyLog extends JceStruct
{

    public BelnoNorProductBuyLog()
    {
        account = "";
        type = 0;
        productId = "";
        productName = "";
        price = 0.0D;
        num = 0;
        buyDate = 0;
        validDays = 0;
        capacity = 0;
        offerID = "";
        isDiscount = false;
        month = 0;
        serviceId = "";
    }

    /**
     * Decodes fields in tag order. For the numeric reads, the current field value is passed in as
     * the fallback, so a missing optional tag such as capacity at tag 8 leaves the constructor's 0
     * in place. A missing required tag makes the stream fail instead.
     */
    public void readFrom(JceInputStream jceinputstream)
    {
        account = jceinputstream.readString(0, true);
        type = jceinputstream.read(type, 1, true);
        productId = jceinputstream.readString(2, true);
        productName = jceinputstream.readString(3, true);
        price = jceinputstream.read(price, 4, true);
        num = jceinputstream.read(num, 5, true);
        buyDate = jceinputstream.read(buyDate, 6, true);
        validDays = jceinputstream.read(validDays, 7, true);
        capacity = jceinputstream.read(capacity, 8, false);
        offerID = jceinputstream.readString(9, false);
        isDiscount = jceinputstream.read(isDiscount, 10, false);
        month = jceinputstream.read(month, 11, false);
        serviceId = jceinputstream.readString(12, false);
    }

    /**
     * Writes every field under the same tag that readFrom expects, so changing a tag number on one
     * side only breaks decoding on the other. Only offerID and serviceId are checked for null, so
     * those two tags are left out when they are unset.
     */
    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(account, 0);
        jceoutputstream.write(type, 1);
        jceoutputstream.write(productId, 2);
        jceoutputstream.write(productName, 3);
        jceoutputstream.write(price, 4);
        jceoutputstream.write(num, 5);
        jceoutputstream.write(buyDate, 6);
        jceoutputstream.write(validDays, 7);
        jceoutputstream.write(capacity, 8);
        if(offerID != null)
            jceoutputstream.write(offerID, 9);
        jceoutputstream.write(isDiscount, 10);
        jceoutputstream.write(month, 11);
        if(serviceId != null)
            jceoutputstream.write(serviceId, 12);
    }

    /**
     * Each field is first reset to its default and then replaced by the argument, so a null string
     * argument is stored as null. For offerID or serviceId, that means writeTo omits the tag.
     */
    public BelnoNorProductBuyLog(String accountValue, int typeValue, String productIdValue, String productNameValue, double priceValue, int numValue, 
            int buyDateValue, int validDaysValue, int capacityValue, String offerIDValue, boolean isDiscountValue, int monthValue, String serviceIdValue)
    {
        account = "";
        type = 0;
        productId = "";
        productName = "";
        price = 0.0D;
        num = 0;
        buyDate = 0;
        validDays = 0;
        capacity = 0;
        offerID = "";
        isDiscount = false;
        month = 0;
        serviceId = "";
        account = accountValue;
        type = typeValue;
        productId = productIdValue;
        productName = productNameValue;
        price = priceValue;
        num = numValue;
        buyDate = buyDateValue;
        validDays = validDaysValue;
        capacity = capacityValue;
        offerID = offerIDValue;
        isDiscount = isDiscountValue;
        month = monthValue;
        serviceId = serviceIdValue;
    }

    static int cache_type;
    public String account;
    public int type;
    public String productId;
    public String productName;
    public double price;
    public int num;
    public int buyDate;
    public int validDays;
    public int capacity;
    public String offerID;
    public boolean isDiscount;
    public int month;
    public String serviceId;

}
