/*
 * Records a purchased product as a nested IAPProduct with purchase and expiry dates: int dates at
 * tags 1 and 2, long dates at tags 3 and 4. The struct and the int dates are required on decode.
 * The long fields are optional and stay 0 when absent.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class PurchasedProduct extends JceStruct
{

    public PurchasedProduct()
    {
        productInfo = null;
        buyDate = 0;
        expireDate = 0;
        expireDateV2 = 0L;
        buyDateV2 = 0L;
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        // cache_productInfo, created in the static block, is the type sample the stream uses to
        // decode the nested product at tag 0.
        productInfo = (IAPProduct)jceinputstream.read(cache_productInfo, 0, true);
        buyDate = jceinputstream.read(buyDate, 1, true);
        expireDate = jceinputstream.read(expireDate, 2, true);
        expireDateV2 = jceinputstream.read(expireDateV2, 3, false);
        buyDateV2 = jceinputstream.read(buyDateV2, 4, false);
    }

    /**
     * All five fields are written on every call. productInfo is written without a null check, so
     * set it before encoding an instance made with the default constructor.
     */
    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(productInfo, 0);
        jceoutputstream.write(buyDate, 1);
        jceoutputstream.write(expireDate, 2);
        jceoutputstream.write(expireDateV2, 3);
        jceoutputstream.write(buyDateV2, 4);
    }

    public PurchasedProduct(IAPProduct iapproduct, int buyDateValue, int expireDateValue, long expireDateV2Value, long buyDateV2Value)
    {
        productInfo = null;
        buyDate = 0;
        expireDate = 0;
        expireDateV2 = 0L;
        buyDateV2 = 0L;
        productInfo = iapproduct;
        buyDate = buyDateValue;
        expireDate = expireDateValue;
        expireDateV2 = expireDateV2Value;
        buyDateV2 = buyDateV2Value;
    }

    static IAPProduct cache_productInfo;
    public IAPProduct productInfo;
    public int buyDate;
    public int expireDate;
    public long expireDateV2;
    public long buyDateV2;

    static 
    {
        cache_productInfo = new IAPProduct();
    }
}
