/*
 * Holds the two languages of the search direction and forwards each new pair to the registered
 * display.
 */
package app.catalog;

import app.language.Language;
import app.listeners.DirectionChangeListener;

/**
 * The search direction of SearchPanel: two languages in order. Every change is told to the display.
 */
class SlotPair {
	private Language first, second;
	/**
	 * May be null; setSlots then only stores the pair.
	 */
	private DirectionChangeListener display;

	void setDisplay(DirectionChangeListener display) {
		this.display = display;
	}

	void setSlots(Language first, Language second) {
		this.first = first;
		this.second = second;
		if (display != null) display.onDirectionChanged(first, second);
	}

	Language getFirst() {
		return first;
	}

	Language getSecond() {
		return second;
	}

	void swap() {
		// Goes through setSlots, so a swap is also passed to the display.
		setSlots(second, first);
	}

	/**
	 * Swaps only when the given code is not the first language already.
	 */
	void swapIfNotCurrent(String code) {
		// Needs setSlots to have run first, since first must be non-null here.
		if (!first.getCode().equals(code)) swap();
	}
}
