/*
 * Holds one shared playlist and a cursor into it, created lazily on the first getInstance call.
 * next and previous wrap at the ends: with three items, next from 2 gives 0 and previous from 0
 * gives 2. setItems resets the cursor to 0, and getCurrent returns null for a null or empty list.
 */
package app.sounds;

import java.util.ArrayList;

public class PlaylistManager {
	private static PlaylistManager instance;

	private int index = 0;
	private ArrayList items;

	public static PlaylistManager getInstance() {
		if (instance == null) {
			instance = new PlaylistManager();
		}

		return instance;
	}

	public SoundFile getCurrent() {
		if ((items == null) || (items.size() == 0)) return null;

		return (SoundFile) items.get(index);
	}

	public int getIndex() {
		return index;
	}

	public ArrayList getItems() {
		return items;
	}

	public void next() {
		if (items == null) return;

		if (++index >= items.size()) {
			index = 0;
		}
	}

	public void previous() {
		if (items == null) return;

		if (--index < 0) {
			index = items.size() - 1;
		}
	}

	public void select(SoundFile item) {
		int i = items.indexOf(item);

		if (i != -1) {
			index = i;
		}
	}

	public void setItems(ArrayList items) {
		this.items = items;

		this.index = 0;
	}
}
