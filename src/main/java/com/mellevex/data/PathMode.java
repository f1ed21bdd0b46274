package com.mellevex.data;

public enum PathMode {

    BEST_PATH,
    SHORTEST_PATH,
    MINIMUM_TRANSFER,
    SHORTEST_PATH_EXPRESS,
    MINIMUM_TRANSFER_EXPRESS;

    /**
     * An out-of-range index throws. With the flag false, 4 becomes 5 and fails.
     */
    public static PathMode fromIndex(int i, boolean flag) {
        // Without express modes the index skips BEST_PATH
        if (!flag) {
            i++;
        }
        return values()[i];
    }

    /**
     * True for the two express modes.
     */
    public static boolean isExpress(PathMode mode) {
        return (mode == SHORTEST_PATH_EXPRESS) || (mode == MINIMUM_TRANSFER_EXPRESS);
    }

    /**
     * Covers both the plain and the express variant.
     */
    public static boolean isTransferMinimised(PathMode mode) {
        return (mode == MINIMUM_TRANSFER) || (mode == MINIMUM_TRANSFER_EXPRESS);
    }
}
