// Stand-in for the SDK's install-source tracking (com.daltarel.sdk.user): a plain organic user.
package com.daltarel.sdk.user;

public class BuyUserManager {
    public static final int USER_TYPE_ORGANIC = 0;

    private static final BuyUserManager INSTANCE = new BuyUserManager();

    public static BuyUserManager getInstance() {
        return INSTANCE;
    }

    public String getBuyUser() {
        return "organic";
    }

    public int getUserType() {
        return USER_TYPE_ORGANIC;
    }
}
