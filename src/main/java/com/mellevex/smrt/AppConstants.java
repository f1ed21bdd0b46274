/*
 * A final class that declares no members.
 */
package com.mellevex.smrt;

public final class AppConstants {
}
