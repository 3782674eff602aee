/*
 * Abstract base type that declares no members and adds no behaviour.
 */
package com.bratenix.dictionarylibrary.makingsentence;

public abstract class BaseQuestion {
}
