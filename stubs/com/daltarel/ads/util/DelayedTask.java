// Stand-in for the SDKs' DelayedTask (com.daltarel.ads.util): a task the caller runs now or hands on
// to be run later. The sdk.util, common.task and core.task DelayedTask stand-ins extend this one.
package com.daltarel.ads.util;

public abstract class DelayedTask implements Runnable {
    protected final int type;

    public DelayedTask(int type) {
        this.type = type;
    }

    @Override
    public abstract void run();

    public void execute() {
        run();
    }
}
