/* Stand-in for the QuickSDK sign-in and payment SDK, which is not served here: only what PlatformSDK calls. */
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

/** A billing stand-in: no money moves here, so every order is answered unpaid. */
public class Payment {
    private static final Payment instance = new Payment();
    private OrderInfo orderInfo;

    public static Payment getInstance() {
        return instance;
    }

    public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo roleInfo) {
        this.orderInfo = orderInfo;
        // Answers before pay returns; the real SDK opens its payment screen first.
        QuickSDK.getInstance().payNotifier.onFailed(orderInfo.getCpOrderID(), "unpaid: no billing service here", "");
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }
}
