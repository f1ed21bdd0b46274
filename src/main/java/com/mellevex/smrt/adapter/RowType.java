/*
 * Row kinds PathInfoAdapter assigns to station groups and the totals group.
 */
package com.mellevex.smrt.adapter;

enum RowType {
  FIRST, MIDDLE, LAST, INFO
}
