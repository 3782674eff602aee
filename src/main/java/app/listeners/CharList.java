package app.listeners;

import java.util.ArrayList;

/**
 * List holding the characters of a string.
 */
public class CharList extends ArrayList {
        /**
         * Each char is boxed into a Character element; surrogate pairs become two entries.
         */
        public CharList (String s) {
            char[] characters = s.toCharArray();
            for (char c : characters) {
                add(c);
            }
        }
}
