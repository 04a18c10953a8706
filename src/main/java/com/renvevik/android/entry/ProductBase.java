package com.renvevik.android.entry;

import java.util.List;

/**
 * A page of the points store, with the address its pictures are relative to.
 */
public class ProductBase extends ErrorCode {
    /**
     * Product picture paths are relative to this address.
     */
    private String imgBase;
    private List<Product> products;

    public String getImgBase() {
        return imgBase;
    }

    public List<Product> getProducts() {
        return products;
    }
}
