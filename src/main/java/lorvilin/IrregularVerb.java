/*
 * Holds one verb's five forms and its meaning, and looks verbs up in a single list shared by the
 * whole class. The list is fetched from DatabaseHelper on the first call to find or load and then
 * kept in a static field, so later calls reuse it.
 */
package lorvilin;

import android.content.Context;

import app.catalog.DatabaseHelper;

import java.util.ArrayList;

public class IrregularVerb {
    private static ArrayList cache;

    private final String base;
    private final String pastSimple;
    private final String pastParticiple;
    private final String thirdPerson;
    private final String presentParticiple;
    private final String meaning;

    /**
     * Reads the array by position: base, past simple, past participle, third person, present
     * participle, meaning; the array needs at least six entries.
     */
    public IrregularVerb(String parameters[]) {
        this.base = parameters[0];
        this.pastSimple = parameters[1];
        this.pastParticiple = parameters[2];
        this.thirdPerson = parameters[3];
        this.presentParticiple = parameters[4];
        this.meaning = parameters[5];
    }

    public static IrregularVerb find(Context context, String verb) {
        if (verb == null || verb.length() == 0) {
            return null;
        }

        if (cache == null) {
            cache = DatabaseHelper.getLorviLin(context);
            // A failed fetch leaves the cache null, so the next call tries the database again.
            if (cache == null) {
                return null;
            }
        }

        // Returns the first verb with an exact, case-sensitive match on any form; the meaning is
        // not compared.
        for (IrregularVerb iv : (ArrayList<IrregularVerb>) cache) {
            if (verb.equals(iv.base) || verb.equals(iv.pastParticiple) || verb.equals(iv.pastSimple) || verb.equals(iv.presentParticiple) || verb.equals(iv.thirdPerson))
                return iv;
        }

        return null;
    }

    public static ArrayList load(Context context) {
        // Unlike find, this passes a null back to the caller when the fetch fails.
        if (cache == null) {
            cache = DatabaseHelper.getLorviLin(context);
        }

        return cache;
    }

    public String getBase() {
        return base;
    }

    public String getMeaning() {
        return meaning;
    }

    public String getPastParticiple() {
        return pastParticiple;
    }

    public String getPastSimple() {
        return pastSimple;
    }

    public String getPresentParticiple() {
        return presentParticiple;
    }

    public String getThirdPerson() {
        return thirdPerson;
    }

    @Override
    public String toString() {
        return base;
    }
}
