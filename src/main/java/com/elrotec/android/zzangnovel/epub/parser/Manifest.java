/*
 * Keeps manifest items in insertion order in a list and, by id, in a map; add and clear change
 * both, so the two agree.
 */
package com.elrotec.android.zzangnovel.epub.parser;

import java.util.ArrayList;
import java.util.HashMap;

public class Manifest {
  private ArrayList<ManifestItem> mItems = new ArrayList<>();
  private HashMap<String, ManifestItem> idIndex = new HashMap<>();

  public void add(ManifestItem item) {
    mItems.add(item);
    // A repeated id replaces the map entry, but the list keeps both items.
    idIndex.put(item.getID(), item);
  }

  public void clear() {
    mItems.clear();
    idIndex.clear();
  }

  public ManifestItem findById(String id) {
    return idIndex.get(id);
  }

  public ManifestItem findByResourceName(String name) {
    for(int i=0; i<mItems.size(); i++) {
      ManifestItem item = mItems.get(i);
      // Exact string match on href with no path resolution; the first match in insertion order
      // wins.
      if(name.equals(item.getHref())) return item;
    }
    return null;
  }

  public ArrayList<ManifestItem> getItems() {
    return mItems;
  }
}
