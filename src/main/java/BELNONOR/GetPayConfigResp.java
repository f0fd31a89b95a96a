/*
 * Carries the payment configuration reply, made up of switches, defaults, discount details and
 * several IAPProduct lists, serialized in JCE tagged form. readFrom and writeTo must use the same
 * tag for each field: tags 0 to 8 are required on read, and tags 9 to 18 are optional. Each static
 * cache list holds one IAPProduct added in the static blocks, so the stream knows the element type
 * when it decodes a list. Every instance shares these cache lists, and each list read takes one of
 * them as its template.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * 支付信息返回
 */
public final class GetPayConfigResp extends JceStruct {

	/**
	 * 0 - 成功
	 */
	public int result = 0;

	/**
	 * 支付开关
	 */
	public int payFlag = 0;

	/**
	 * QQ支付开关
	 */
	public int qqPayFlag = 0;

	/**
	 * QQ默认支付时长
	 */
	public int qqPayDefaultMonths = 0;

	/**
	 * QQVIP类型
	 */
	public int qqPayDefaultVipType = 0;

	/**
	 * 折扣
	 */
	public int discount = 0;

	/**
	 * 活动标题
	 */
	public String discountTitle = "";

	/**
	 * 活动结束时间
	 */
	public int discountEndTime = 0;

	/**
	 * 折扣LOGO
	 */
	public String discountLogoURL = "";

	/**
	 * 普通用户产品列表
	 */
	public ArrayList<IAPProduct> productList = null;

	/**
	 * 折扣产品列表
	 */
	public ArrayList<IAPProduct> discountProductList = null;

	/**
	 * QQVIP用户产品列表
	 */
	public ArrayList<IAPProduct> qqVIPProductList = null;

	/**
	 * QQSVIP用户产品列表
	 */
	public ArrayList<IAPProduct> qqSVIPProductList = null;

	/**
	 * 自动续费支付开关
	 */
	public int qqPayAutoPay = 0;

	/**
	 * PIM会员产品列表
	 */
	public ArrayList<IAPProduct> pimVipProductList = null;

	/**
	 * Optional int at tag 15; it stays 0 when the tag is absent on read.
	 */
	public int wxDiscountEndTime_android = 0;

	/**
	 * Optional string at tag 16; it is skipped on write when null.
	 */
	public String discountTitle2 = "";

	/**
	 * Optional list at tag 17, decoded with cache_pimVipBuyProductList as its element template.
	 */
	public ArrayList<IAPProduct> pimVipBuyProductList = null;

	/**
	 * Optional int at tag 18.
	 */
	public int h5version = 0;

	public GetPayConfigResp() {
	}

	/**
	 * Fields are read in tag order from 0 to 18, and a missing required tag (0 to 8) makes
	 * decoding fail.
	 */
	public void readFrom(JceInputStream _is) {
		this.result = _is.read(this.result, 0, true);
		this.payFlag = _is.read(this.payFlag, 1, true);
		this.qqPayFlag = _is.read(this.qqPayFlag, 2, true);
		this.qqPayDefaultMonths = _is.read(this.qqPayDefaultMonths, 3, true);
		this.qqPayDefaultVipType = _is.read(this.qqPayDefaultVipType, 4, true);
		this.discount = _is.read(this.discount, 5, true);
		this.discountTitle = _is.readString(6, true);
		this.discountEndTime = _is.read(this.discountEndTime, 7, true);
		this.discountLogoURL = _is.readString(8, true);
		// Each list is read against its one-element cache list, whose IAPProduct entry gives the
		// element type.
		this.productList = (ArrayList<IAPProduct>) _is.read(cache_productList, 9, false);
		this.discountProductList = (ArrayList<IAPProduct>) _is.read(cache_discountProductList, 10, false);
		this.qqVIPProductList = (ArrayList<IAPProduct>) _is.read(cache_qqVIPProductList, 11, false);
		this.qqSVIPProductList = (ArrayList<IAPProduct>) _is.read(cache_qqSVIPProductList, 12, false);
		// Optional ints pass their current value as the default, so a missing tag 13 leaves
		// qqPayAutoPay at 0 after default construction.
		this.qqPayAutoPay = _is.read(this.qqPayAutoPay, 13, false);
		this.pimVipProductList = (ArrayList<IAPProduct>) _is.read(cache_pimVipProductList, 14, false);
		this.wxDiscountEndTime_android = _is.read(this.wxDiscountEndTime_android, 15, false);
		this.discountTitle2 = _is.readString(16, false);
		this.pimVipBuyProductList = (ArrayList<IAPProduct>) _is.read(cache_pimVipBuyProductList, 17, false);
		this.h5version = _is.read(this.h5version, 18, false);
	}

	/**
	 * Tags 0 to 8 are written with no null check, which includes discountTitle and
	 * discountLogoURL. The optional lists and discountTitle2 are written only when non-null, while
	 * the optional ints at tags 13, 15 and 18 are always written.
	 */
	public void writeTo(JceOutputStream _os) {
		_os.write(this.result, 0);
		_os.write(this.payFlag, 1);
		_os.write(this.qqPayFlag, 2);
		_os.write(this.qqPayDefaultMonths, 3);
		_os.write(this.qqPayDefaultVipType, 4);
		_os.write(this.discount, 5);
		_os.write(this.discountTitle, 6);
		_os.write(this.discountEndTime, 7);
		_os.write(this.discountLogoURL, 8);
		if (this.productList != null) {
			_os.write(this.productList, 9);
		}
		if (this.discountProductList != null) {
			_os.write(this.discountProductList, 10);
		}
		if (this.qqVIPProductList != null) {
			_os.write(this.qqVIPProductList, 11);
		}
		if (this.qqSVIPProductList != null) {
			_os.write(this.qqSVIPProductList, 12);
		}
		_os.write(this.qqPayAutoPay, 13);
		if (this.pimVipProductList != null) {
			_os.write(this.pimVipProductList, 14);
		}
		_os.write(this.wxDiscountEndTime_android, 15);
		if (this.discountTitle2 != null) {
			_os.write(this.discountTitle2, 16);
		}
		if (this.pimVipBuyProductList != null) {
			_os.write(this.pimVipBuyProductList, 17);
		}
		_os.write(this.h5version, 18);
	}

	/**
	 * The references are stored as given, so any list passed in is shared with the caller.
	 */
	public GetPayConfigResp(int result, int payFlag, int qqPayFlag, int qqPayDefaultMonths, int qqPayDefaultVipType, int discount, String discountTitle, int discountEndTime, String discountLogoURL, ArrayList<IAPProduct> productList, ArrayList<IAPProduct> discountProductList, ArrayList<IAPProduct> qqVIPProductList, ArrayList<IAPProduct> qqSVIPProductList, int qqPayAutoPay, ArrayList<IAPProduct> pimVipProductList, int wxDiscountEndTime_android, String discountTitle2, ArrayList<IAPProduct> pimVipBuyProductList, int h5version) {
		this.result = result;
		this.payFlag = payFlag;
		this.qqPayFlag = qqPayFlag;
		this.qqPayDefaultMonths = qqPayDefaultMonths;
		this.qqPayDefaultVipType = qqPayDefaultVipType;
		this.discount = discount;
		this.discountTitle = discountTitle;
		this.discountEndTime = discountEndTime;
		this.discountLogoURL = discountLogoURL;
		this.productList = productList;
		this.discountProductList = discountProductList;
		this.qqVIPProductList = qqVIPProductList;
		this.qqSVIPProductList = qqSVIPProductList;
		this.qqPayAutoPay = qqPayAutoPay;
		this.pimVipProductList = pimVipProductList;
		this.wxDiscountEndTime_android = wxDiscountEndTime_android;
		this.discountTitle2 = discountTitle2;
		this.pimVipBuyProductList = pimVipBuyProductList;
		this.h5version = h5version;
	}

	static int cache_result;

	/**
	 * This list is created at its declaration; the first static block then adds its single
	 * template element.
	 */
	static ArrayList<IAPProduct> cache_productList = new ArrayList<IAPProduct>();

	/**
	 * This list and the four after it are created in the static blocks below rather than at their
	 * declarations.
	 */
	static ArrayList<IAPProduct> cache_discountProductList;

	static ArrayList<IAPProduct> cache_qqVIPProductList;

	static ArrayList<IAPProduct> cache_qqSVIPProductList;

	static ArrayList<IAPProduct> cache_pimVipProductList;

	static ArrayList<IAPProduct> cache_pimVipBuyProductList;

	static {
		// One default IAPProduct is enough, because the element serves as the template for every
		// decoded entry in productList.
		IAPProduct product = new IAPProduct();
		cache_productList.add(product);
	}

	static {
		cache_discountProductList = new ArrayList<IAPProduct>();
		IAPProduct product = new IAPProduct();
		cache_discountProductList.add(product);
	}

	static {
		cache_qqVIPProductList = new ArrayList<IAPProduct>();
		IAPProduct product = new IAPProduct();
		cache_qqVIPProductList.add(product);
	}

	static {
		cache_qqSVIPProductList = new ArrayList<IAPProduct>();
		IAPProduct product = new IAPProduct();
		cache_qqSVIPProductList.add(product);
	}

	static {
		cache_pimVipProductList = new ArrayList<IAPProduct>();
		IAPProduct product = new IAPProduct();
		cache_pimVipProductList.add(product);
	}

	static {
		cache_pimVipBuyProductList = new ArrayList<IAPProduct>();
		IAPProduct product = new IAPProduct();
		cache_pimVipBuyProductList.add(product);
	}

}
