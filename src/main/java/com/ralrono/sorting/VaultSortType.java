package com.ralrono.sorting;

/**
 * Enumerates the supported sort orders.
 */
public enum VaultSortType {
  ALPHANUMERIC, RANKING;
}
