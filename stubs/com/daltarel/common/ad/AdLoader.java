// Stand-in for the common SDK's ad loader type (com.daltarel.common.ad): no member is called.
package com.daltarel.common.ad;

public class AdLoader {
}
