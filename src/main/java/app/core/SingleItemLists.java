/*
 * Wraps one non-null object in a read-only single-element list.
 */
package app.core;

import java.util.List;

public abstract class SingleItemLists {
	public static List singletonList(Object singleObj) {
		return ImmutableLists.unmodifiableListOf(new Object[] {singleObj});
	}
}
