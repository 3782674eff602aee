/*
 * Builds a read-only list of two elements; neither may be null.
 */
package app.core;

import java.util.List;

public abstract class PairLists {
	public static List pairList(Object obj1, Object obj2) {
		return ImmutableLists.unmodifiableListOf(new Object[] {obj1,obj2});
	}
}
