/*
 * Pairs a fragment class with the Bundle of arguments meant for it.
 */
package com.mellevex.smrt.adapter;

import android.os.Bundle;

final class FragmentInfo {
  Class clazz;
  Bundle args;
}
