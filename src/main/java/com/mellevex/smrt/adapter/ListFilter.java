/*
 * Narrows FilterableListAdapter's items by a typed prefix. performFiltering runs on Filter's
 * worker thread and builds the result list. publishResults runs afterwards, swaps the owner's list
 * and notifies it. The match ignores case and tests the item text and its search key, each either
 * from its start or from the start of any space-separated word.
 */
package com.mellevex.smrt.adapter;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

class ListFilter extends Filter {

  final FilterableListAdapter owner;

  ListFilter(FilterableListAdapter owner) {
    this.owner = owner;
  }

  @Override
  protected FilterResults performFiltering(CharSequence constraint) {
    FilterResults results = new FilterResults();

    // The snapshot is taken only once, so each search scans the full list and not the previous
    // result.
    if (owner.originalItems == null) {
      synchronized (owner.lock) {
        owner.originalItems = new ArrayList(owner.items);
      }
    }

    // A null or empty query restores a fresh copy of every item.
    if (constraint == null || constraint.length() == 0) {
      synchronized (owner.lock) {
        ArrayList list = new ArrayList(owner.originalItems);
        results.values = list;
        results.count = list.size();
      }
    } else {
      String search = constraint.toString().toLowerCase();
      ArrayList list = owner.originalItems;
      final int count = list.size();
      final ArrayList newValues = new ArrayList(count);
      for (int i = 0; i < count; i++) {
        Object value = list.get(i);
        String lower = value.toString().toLowerCase();
        // The key is looked up by the item's position in originalItems, so keys and items must
        // stay aligned.
        String searchKey = owner.searchKeys.get(i).toString().toLowerCase();
        if (searchKey.startsWith(search)) {
          newValues.add(value);
        } else if (lower.startsWith(search)) {
          newValues.add(value);
        } else {
          boolean matched = false;
          // Word-level fallback. For example, the query "ma" matches the text "kota marina"
          // through the word "marina", even though the whole text does not start with "ma".
          final String[] words = lower.split(" ");
          for (String word : words) {
            if (word.startsWith(search)) {
              newValues.add(value);
              matched = true;
              break;
            }
          }
          if (!matched) {
            final String[] keyWords = searchKey.split(" ");
            for (String word : keyWords) {
              if (word.startsWith(search)) {
                newValues.add(value);
                break;
              }
            }
          }
        }
      }
      results.values = newValues;
      results.count = newValues.size();
    }
    return results;
  }

  @Override
  protected void publishResults(CharSequence constraint, FilterResults results) {
    owner.items = (List) results.values;
    // An empty result invalidates the data set instead of reporting a change.
    if (results.count > 0) {
      owner.notifyDataSetChanged();
    } else {
      owner.notifyDataSetInvalidated();
    }
  }
}
