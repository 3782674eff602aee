/*
 * Shows the verb list without dividers and passes search queries to its VerbAdapter; filter does
 * nothing until setVerbs has set an adapter.
 */
package lorvilin;

import android.content.Context;
import android.widget.ListView;

import java.util.ArrayList;

class VerbListView extends ListView {

    private final Context context;

    public VerbListView(Context context) {
        super(context);
        this.context = context;
        setDividerHeight(0);
    }

    public void filter(String query) {
        if (getAdapter() == null) {
            return;
        }
        ((VerbAdapter) getAdapter()).applyFilter(query);
    }

    public void setVerbs(ArrayList verbs) {
        if (verbs != null) {
            // Passing a copy keeps the adapter's clear and addAll from changing the caller's list,
            // such as IrregularVerb's cache.
            setAdapter(new VerbAdapter(context, (ArrayList) verbs.clone()));
        }
    }
}
