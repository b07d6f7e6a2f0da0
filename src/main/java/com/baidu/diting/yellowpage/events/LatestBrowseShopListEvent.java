/*
 * Event that hands a list of shop history records to subscribers; create stores the list reference
 * as given and getShops returns that same reference, so changes either side makes to the list are
 * visible to the other.
 */
package com.baidu.diting.yellowpage.events;

import com.baidu.diting.dao.ShopHistory;

import java.util.List;

public class LatestBrowseShopListEvent {
    private List<ShopHistory> shops;

    public List<ShopHistory> getShops() {
        return shops;
    }

    private LatestBrowseShopListEvent(List<ShopHistory> shops) {
        this.shops = shops;
    }

    public static LatestBrowseShopListEvent create(List<ShopHistory> list) {
        return new LatestBrowseShopListEvent(list);
    }
}
