/*
 * An empty event posted by WifiHelper.setPurchased whenever the purchase flag is set.
 */
package com.daltarel.wifiscan.eventbus.event;

public class PurchaseStatusEvent {
}
