/*
 * Describes a purchasable product as sixteen JCE fields. productId, name and price under tags 0 to
 * 2 are required on read, and tags 3 through 15 are optional. writeTo emits every tag in order
 * except the two strings offerID and serviceId, which are left out when null. A no-argument
 * instance therefore writes empty strings, zeros and isDefault as true.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class IAPProduct extends JceStruct
{

    public IAPProduct()
    {
        productId = "";
        name = "";
        price = 0.0D;
        validDays = 0;
        productType = 0;
        offerID = "";
        capacity = 0;
        month = 0;
        isDiscount = false;
        serviceId = "";
        // isDefault is the only flag that defaults to true; isDiscount defaults to false.
        isDefault = true;
        discount = 0;
        discountPricePerMonth = 0.0D;
        pricePerMonth = 0.0D;
        discountTotalPrice = 0.0D;
        totalPrice = 0.0D;
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        productId = jceinputstream.readString(0, true);
        name = jceinputstream.readString(1, true);
        // price is a double, so tag 2 is decoded with the double overload, using the current value
        // 0.0 as the default.
        price = jceinputstream.read(price, 2, true);
        // From here on every read is optional. A missing tag keeps the value the field already
        // holds, for example the default set by the constructor.
        validDays = jceinputstream.read(validDays, 3, false);
        productType = jceinputstream.read(productType, 4, false);
        offerID = jceinputstream.readString(5, false);
        capacity = jceinputstream.read(capacity, 6, false);
        month = jceinputstream.read(month, 7, false);
        isDiscount = jceinputstream.read(isDiscount, 8, false);
        serviceId = jceinputstream.readString(9, false);
        isDefault = jceinputstream.read(isDefault, 10, false);
        discount = jceinputstream.read(discount, 11, false);
        discountPricePerMonth = jceinputstream.read(discountPricePerMonth, 12, false);
        pricePerMonth = jceinputstream.read(pricePerMonth, 13, false);
        discountTotalPrice = jceinputstream.read(discountTotalPrice, 14, false);
        totalPrice = jceinputstream.read(totalPrice, 15, false);
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        // productId and name are written with no null check, which matches their required reads on
        // the other side.
        jceoutputstream.write(productId, 0);
        jceoutputstream.write(name, 1);
        jceoutputstream.write(price, 2);
        jceoutputstream.write(validDays, 3);
        jceoutputstream.write(productType, 4);
        // Only the optional strings are checked for null. A null offerID drops tag 5, and capacity
        // still goes out as tag 6 because each value carries its own tag.
        if(offerID != null)
            jceoutputstream.write(offerID, 5);
        jceoutputstream.write(capacity, 6);
        jceoutputstream.write(month, 7);
        jceoutputstream.write(isDiscount, 8);
        if(serviceId != null)
            jceoutputstream.write(serviceId, 9);
        jceoutputstream.write(isDefault, 10);
        jceoutputstream.write(discount, 11);
        // The per-month and total price fields, tags 12 to 15, are written as doubles in the same
        // order that readFrom reads them.
        jceoutputstream.write(discountPricePerMonth, 12);
        jceoutputstream.write(pricePerMonth, 13);
        jceoutputstream.write(discountTotalPrice, 14);
        jceoutputstream.write(totalPrice, 15);
    }

    public IAPProduct(String productId, String name, double price, int validDays, int productType, String offerID, int capacity, int month, boolean isDiscount, String serviceId, 
            boolean isDefault, int discount, double discountPricePerMonth, double pricePerMonth, double discountTotalPrice, double totalPrice)
    {
        // The defaults are set first and then each one is replaced by its argument. The parameters
        // follow tag order 0 to 15.
        this.productId = "";
        this.name = "";
        this.price = 0.0D;
        this.validDays = 0;
        this.productType = 0;
        this.offerID = "";
        this.capacity = 0;
        this.month = 0;
        this.isDiscount = false;
        this.serviceId = "";
        this.isDefault = true;
        this.discount = 0;
        this.discountPricePerMonth = 0.0D;
        this.pricePerMonth = 0.0D;
        this.discountTotalPrice = 0.0D;
        this.totalPrice = 0.0D;
        this.productId = productId;
        this.name = name;
        this.price = price;
        this.validDays = validDays;
        this.productType = productType;
        this.offerID = offerID;
        this.capacity = capacity;
        this.month = month;
        this.isDiscount = isDiscount;
        this.serviceId = serviceId;
        this.isDefault = isDefault;
        this.discount = discount;
        this.discountPricePerMonth = discountPricePerMonth;
        this.pricePerMonth = pricePerMonth;
        this.discountTotalPrice = discountTotalPrice;
        this.totalPrice = totalPrice;
    }

    public String productId;
    public String name;
    public double price;
    public int validDays;
    public int productType;
    public String offerID;
    public int capacity;
    public int month;
    public boolean isDiscount;
    public String serviceId;
    public boolean isDefault;
    public int discount;
    public double discountPricePerMonth;
    public double pricePerMonth;
    public double discountTotalPrice;
    public double totalPrice;
    static int cache_productType;
}
