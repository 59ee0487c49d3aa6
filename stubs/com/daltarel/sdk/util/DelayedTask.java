// Stand-in for the SDK's DelayedTask (com.daltarel.sdk.util): the same type as the ads.util one.
package com.daltarel.sdk.util;

public abstract class DelayedTask extends com.daltarel.ads.util.DelayedTask {

    public DelayedTask(int type) {
        super(type);
    }
}
