/*
 * Orders vault entries by name, ignoring case, for alphabetical sorting.
 */
package com.ralrono.sorting;

import com.ralrono.datasource.VaultEntry;

import java.util.Comparator;

/**
 * Comparator for names.
 */
public class VaultEntryNameComparator implements Comparator<VaultEntry> {

  public VaultEntryNameComparator() {
    ;
  }

  @Override
  public int compare(VaultEntry lhs, VaultEntry rhs) {
    String name = lhs.getName();
    String otherName = rhs.getName();

    int result;
    // An entry with no name sorts before any named entry, and two unnamed entries compare equal.
    if (name == null) {
      // no name
      result = (otherName == null) ? 0 : -1;
    } else if (otherName == null) {
      result = 1;
    } else {
      result = name.compareToIgnoreCase(otherName);
    }

    return result;
  }
}
