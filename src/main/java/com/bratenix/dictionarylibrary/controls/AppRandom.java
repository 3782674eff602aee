/*
 * Names the five actions a dictionary result row can trigger.
 */
package com.bratenix.dictionarylibrary.controls;

/**
 * The actions of a dictionary result row (WordActionBar, ExpandableEntryView.ActionEvent).
 */
public enum AppRandom {
    Listen, Copy, Translate, Share, Detail
}
