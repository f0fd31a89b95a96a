/*
 * Returns the list from ProductRepository.getProducts for the given count and product type.
 */
package app.product;

import vip.pay.ProductRepository;

import java.util.List;

public class ProductQuery {
    public static List<ProductInfo> queryProducts(int count, int productType) {
        return ProductRepository.getProducts(count, productType);
    }
}
