/*
 * Empty package-private class with no members or behaviour.
 */
package com.mellevex.smrt.adapter;

class Placeholder {
}
