/*
 * Keeps in memory the vault entries per entry Type, in two lists per type: every entry, and
 * favourites only. The lists live in the mEntries and mFavs maps from BaseModel. getEntries is the
 * only read path, and it returns the stored list itself when there is no search term. The add,
 * update and remove methods rely on that, changing the stored lists in place and keeping both
 * lists in step.
 */
package com.ralrono.datasource;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import com.ralrono.datasource.VaultEntry.Position;
import com.ralrono.datasource.VaultEntry.Type;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class VaultModel extends BaseModel {

	/**
	 * Set by the constructor, so getInstance returns the most recently constructed model, or null
	 * before any exists.
	 */
	private static VaultModel sInstance;

	@Inject
	protected Application mApp;

	public static VaultModel getInstance() {
		return sInstance;
	}

	@Override
	public SharedPreferences getPrefs() {
		// Relies on mApp, which the provider sets only after construction, so this must not run
		// from the constructor.
		return BaseModel.getPrefs(mApp);
	}

	public VaultModel() {
		super();
		Log.i("VaultModel", "(constructor)");
		sInstance = this;
	}

	public VaultEntry getEntry(Type type, Position pos) {
		return getEntry(type, pos.getPosition(), pos.getSearchTerm(), pos.isFavs());
	}

	/**
	 * The position indexes the list filtered by the same search term and favs flag, so it only
	 * matches a position taken from that same view of the data. An index beyond the list throws
	 * IndexOutOfBoundsException.
	 */
	public VaultEntry getEntry(Type type, int position, String searchTerm, boolean favs) {
		return getEntries(type, searchTerm, favs).get(position);
	}

	/**
	 * Runs once on each list, so an entry disappears from the favourites list too, whatever its
	 * current favourite flag is.
	 */
	public void removeEntry(Type entryType, VaultEntry entry) {
		removeEntry(entryType, entry, false);
		removeEntry(entryType, entry, true);
	}

	protected void removeEntry(Type entryType, VaultEntry entry, boolean favs) {
		List<VaultEntry> entries = getEntries(entryType, null, favs);
		VaultEntry entryToRemove = null;
		for (VaultEntry existing : entries) {
			// Entries are matched by id, not by object identity, so a fresh copy returned by the
			// server still finds its stored counterpart. Only the first match is removed.
			if (entry.getId().equals(existing.getId())) {
				entryToRemove = existing;
				break;
			}
		}
		if (entryToRemove != null) {
			entries.remove(entryToRemove);
		}
	}

	public void addEntry(Type entryType, VaultEntry entry) {
		// The favourites list only receives entries flagged as favourite. If no list is stored for
		// the type, the list returned is a temporary one and the add is lost.
		getEntries(entryType, null, false).add(entry);
		if (entry.getIsFavorite()) {
			getEntries(entryType, null, true).add(entry);
		}
	}

	public void updateEntry(Type entryType, VaultEntry entry) {
		updateEntry(entryType, entry, false);
		updateEntry(entryType, entry, true);
	}

	protected void updateEntry(Type entryType, VaultEntry entry, boolean favs) {
		// In the favourites list, an entry that is no longer a favourite is removed and not
		// re-added. In the full list, belongsInList is always true.
		boolean belongsInList = !favs || entry.getIsFavorite();
		int replaceIndex = -1;
		boolean found = false;
		List<VaultEntry> entries = getEntries(entryType, null, favs);
		for (VaultEntry existing : entries) {
			// After the loop, replaceIndex is the position of the match, because the counter goes
			// up before the id check. For ids A, B, C with B matching, it stops at 1.
			replaceIndex++;
			if (existing.getId().equals(entry.getId())) {
				found = true;
				break;
			}
		}
		if (found) {
			entries.remove(replaceIndex);
			if (belongsInList) {
				// Inserting at the same index keeps the order, so positions captured by the
				// screens stay valid after a reload.
				entries.add(replaceIndex, entry);
			}
		} else if (belongsInList) {
			entries.add(entry);
		}
	}

	public List<VaultEntry> getEntries(Type entryType, String searchTerm, boolean favs) {
		List<VaultEntry> entryList;
		if (favs) {
			entryList = mFavs.get(entryType);
		} else {
			entryList = mEntries.get(entryType);
		}
		// A new empty list is returned without being put into the map, so changes to it are not
		// kept. Only setEntries installs a list.
		if (entryList == null) {
			entryList = new ArrayList<VaultEntry>();
		} else if (searchTerm != null) {
			List<VaultEntry> filteredResults = new ArrayList<VaultEntry>();
			Iterator<VaultEntry> e = entryList.iterator();
			while (e.hasNext()) {
				VaultEntry entry = e.next();
				boolean nameMatches = false, labelsMatches = false;
				String entryName = entry.getName();
				// The match is a case-insensitive substring: searching "bank" matches the name "My
				// Bank". Labels are checked only when the name does not match.
				if (entryName != null && entryName.toLowerCase().contains(searchTerm.toLowerCase())) {
					nameMatches = true;
				}
				if (!nameMatches) {
					String entryLabels = entry.getLabels();
					if (entryLabels != null && entryLabels.toLowerCase().contains(searchTerm.toLowerCase())) {
						labelsMatches = true;
					}
				}
				if (nameMatches || labelsMatches) {
					filteredResults.add(entry);
				}
			}
			entryList = filteredResults;
		}
		return entryList;
	}

	public void setEntries(Type entryType, List<VaultEntry> entries, boolean favs) {
		if (favs) {
			mFavs.put(entryType, entries);
		} else {
			mEntries.put(entryType, entries);
		}
	}

}
