/*
 * Load states of the timetable database; isUsable accepts only LOADED and OLD.
 */
package com.mellevex.data;

public enum DatabaseStatus {

    LOADED,
    LOAD_ERROR,
    NOT_EXIST,
    OLD,
    NOT_PREPARED,
    MOUNT_ERROR,
    NETWORK_PROBLEM,
    CLOSED;

    public static boolean isUsable(DatabaseStatus databases) {
        return (databases == LOADED) || (databases == OLD);
    }
}
