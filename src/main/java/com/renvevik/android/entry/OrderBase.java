package com.renvevik.android.entry;

import java.util.List;

/**
 * A page of orders, with the address their pictures are relative to.
 */
public class OrderBase extends ErrorCode {
    /**
     * Order picture paths are relative to this address.
     */
    private String imageBase;
    private List<Order> orders;

    public String getImageBase() {
        return imageBase;
    }

    public List<Order> getOrders() {
        return orders;
    }
}
