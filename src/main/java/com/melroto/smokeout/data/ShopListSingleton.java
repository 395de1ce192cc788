/*
 * Holds one process-wide ShopSystem in a static field, written by setShopListSystem and read by
 * getShopSystem. Both methods are synchronized on the class and lazily create the private instance
 * under a separate lock.
 */
package com.melroto.smokeout.data;

import com.melroto.smokeout.pojo.ShopSystem;
import com.melroto.smokeout.utils.Logger;

public class ShopListSingleton {
    private static ShopListSingleton mRef;
    /**
     * Static, so the instance holds no data; getShopSystem returns null until something is set.
     */
    private static ShopSystem mShopSystem;
    private static final Object sLock = new Object();

    public static synchronized ShopSystem getShopSystem() {
        getSingleton();
        return mShopSystem;
    }

    private static ShopListSingleton getSingleton() {
        synchronized (sLock) {
            if (mRef == null) {
                Logger.w("Maak nieuwe singleton");
                mRef = new ShopListSingleton();
            }

            return mRef;
        }
    }

    private ShopListSingleton() {
    }

    public static synchronized void setShopListSystem(final ShopSystem shopList) {
        getSingleton();
        mShopSystem = shopList;
    }

    @Override
    public Object clone() throws CloneNotSupportedException{
        throw new CloneNotSupportedException();
    }

}
