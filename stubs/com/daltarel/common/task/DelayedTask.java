// Stand-in for the common SDK's DelayedTask (com.daltarel.common.task): the same type as the
// sdk.util and ads.util ones.
package com.daltarel.common.task;

public abstract class DelayedTask extends com.daltarel.sdk.util.DelayedTask {

    public DelayedTask(int type) {
        super(type);
    }
}
