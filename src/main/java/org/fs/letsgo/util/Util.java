package org.fs.letsgo.util;

import java.util.Collection;

/**
 * Collection helpers.
 */
public class Util {

	/**
	 * True when every element of subset is in superset; an empty subset always is.
	 */
	public static boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		return superset.containsAll(subset);
	}
}
