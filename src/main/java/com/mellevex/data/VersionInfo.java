/*
 * Supplies the constant version string returned by ServiceLocator.getVersion.
 */
package com.mellevex.data;

final class VersionInfo {

    protected static String version() {
        return "0.0.0-build0";
    }
}
