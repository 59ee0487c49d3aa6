// Stand-in for the core SDK's DelayedTask (com.daltarel.core.task): the same type as the sdk.util
// and ads.util ones.
package com.daltarel.core.task;

public abstract class DelayedTask extends com.daltarel.sdk.util.DelayedTask {

    public DelayedTask(int type) {
        super(type);
    }
}
