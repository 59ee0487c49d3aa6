// Stand-in for the common SDK's unlock broadcast actions (com.daltarel.common.receiver.action).
package com.daltarel.common.receiver.action;

public class UnlockActions {
    public static final String ACTION_KEYGUARD_CHECK = "com.daltarel.common.action.KEYGUARD_CHECK";
}
