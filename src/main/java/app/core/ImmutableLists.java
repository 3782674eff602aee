/*
 * Copies an array into a read-only list; the first null element throws NullPointerException, so no
 * list is returned.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public abstract class ImmutableLists {
	public static List unmodifiableListOf(Object[] objArr) {
		List list = new ArrayList(objArr.length);
		for(int i=0; i<objArr.length; i++) {
			Objects.requireNonNull(objArr[i]);
			list.add(objArr[i]);
		}
		return Collections.unmodifiableList(list);
	}
}
