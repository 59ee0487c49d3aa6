// Stand-in for the ad SDK's Ad type (com.allinone.ads): no ad is ever loaded, so no instance exists.
package com.allinone.ads;

public interface Ad {
}
