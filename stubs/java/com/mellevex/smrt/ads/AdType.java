/* Stand-in for the ad library's ad network kinds: the names the remote config (AdPool) may list. */
package com.mellevex.smrt.ads;

public enum AdType {
    NONE,
    BANNER
}
