/*
 * Callback for a change of the source and target language, passed as the new from and to pair.
 */
package app.listeners;

import app.language.Language;

/**
 * Told when a pair of languages is set or swapped.
 */
public interface DirectionChangeListener {
    void onDirectionChanged(Language from, Language to);
}
