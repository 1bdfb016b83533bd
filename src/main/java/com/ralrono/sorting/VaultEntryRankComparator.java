/*
 * Orders vault entries by view count, highest first, for ranking order.
 */
package com.ralrono.sorting;

import com.ralrono.datasource.VaultEntry;

import java.util.Comparator;

/**
 * Comparator for ranks.
 */
public class VaultEntryRankComparator implements Comparator<VaultEntry> {

  public VaultEntryRankComparator() {
    ;
  }


  @Override
  public int compare(VaultEntry lhs, VaultEntry rhs) {
    Integer rank = lhs.getViewCount();
    Integer otherRank = rhs.getViewCount();

    int result;
    if (otherRank == null) {
      // no rank
      result = (rank == null) ? 0 : -1;
    } else if (rank == null) {
      result = 1;
    } else {
      // The arguments are swapped to get descending order, so counts 3 and 7 put 7 first. An entry
      // with no count sorts after any counted entry.
      result = otherRank.compareTo(rank);
    }

    return result;
  }
}
