/*
 * Shows a list of items as single-TextView rows for a list or drop-down, and hands search
 * filtering to ListFilter. The constructor wraps the item and search-key arrays as lists. On its
 * first run, ListFilter copies the items into originalItems. It then replaces items with each
 * filter's result, and getCount, getItem and getView all read that replaced list. Search keys are
 * matched to items by index.
 */
package com.mellevex.smrt.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilterableListAdapter extends BaseAdapter implements Filterable {

  private LayoutInflater inflater;
  private ListFilter filter;
  private int dropDownResource;
  private int resource;
  private int fieldId = 0;
  private Context context;
  /**
   * The list currently shown. It is package-private so ListFilter.publishResults can swap in a
   * filtered list.
   */
  List items;
  /**
   * Stays null until the first filter run, which fills it with a copy of the full item list; every
   * later filter starts from this copy.
   */
  ArrayList originalItems;
  /**
   * Parallel to originalItems by index, so it needs at least as many entries as there are items,
   * or filtering fails with an out-of-range index.
   */
  List searchKeys;

  private boolean dataChanged = true;

  /**
   * Shared with ListFilter, which holds it while copying originalItems.
   */
  final Object lock = new Object();

  public FilterableListAdapter(Context context, int textViewResourceId, Object[] items, Object[] keys) {
    // Arrays.asList gives fixed-size lists backed by the caller's arrays, and the field id is
    // always 0 here.
    init(context, textViewResourceId, 0, Arrays.asList(items), Arrays.asList(keys));
  }

  @Override
  public void notifyDataSetChanged() {
    super.notifyDataSetChanged();
    dataChanged = true;
  }

  private void init(Context context, int res, int field, List list, List keys) {
    this.context = context;
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    dropDownResource = res;
    // The normal rows and the drop-down rows use the same layout.
    resource = res;
    items = list;
    searchKeys = keys;
    fieldId = field;
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    return createViewFromResource(position, convertView, parent, resource);
  }

  private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
    View view;
    TextView text;

    if (convertView == null) {
      view = inflater.inflate(resource, parent, false);
    } else {
      view = convertView;
    }

    try {
      // A field id of 0 means the inflated root view must itself be the TextView.
      if (fieldId == 0) {
        text = (TextView) view;
      } else {
        text = (TextView) view.findViewById(fieldId);
      }
    } catch (ClassCastException e) {
      Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
      throw new IllegalStateException("ArrayAdapter requires the resource ID to be a TextView", e);
    }

    Object item = getItem(position);
    // A null item throws here, because the row text comes from toString().
    text.setText(item.toString());
    return view;
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    return createViewFromResource(position, convertView, parent, dropDownResource);
  }

  @Override
  public Filter getFilter() {
    // Created lazily, and the same filter is reused for the adapter's lifetime.
    if (filter == null) {
      filter = new ListFilter(this);
    }
    return filter;
  }
}
