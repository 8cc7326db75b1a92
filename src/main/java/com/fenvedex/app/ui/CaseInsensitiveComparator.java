/*
 * Orders names alphabetically, ignoring case, through String.compareToIgnoreCase. Both arguments
 * must be non-null Strings or the cast or the call throws.
 */
package com.fenvedex.app.ui;

import java.util.Comparator;

class CaseInsensitiveComparator implements Comparator {

	final Favorites owner;

	CaseInsensitiveComparator(Favorites favorites) {
		owner = favorites;
	}

	public int compareNames(String name, String other) {
		return name.compareToIgnoreCase(other);
	}

	@Override
	public int compare(Object obj, Object obj1) {
		return compareNames((String) obj, (String) obj1);
	}
}
