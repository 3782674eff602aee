/*
 * Backs the verb list and keeps a full copy of the verbs taken at construction. The shown list is
 * rebuilt from that copy or from the current results as the search changes. applyFilter runs the
 * filter on the calling thread by calling performFiltering and publishResults directly, and both
 * share the filteredVerbs and lastQuery fields. Each row is an IrregularVerbView, reused when the
 * list passes one back.
 */
package lorvilin;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Locale;

class VerbAdapter extends ArrayAdapter {

    private final Context context;
    private final ArrayList verbs;
    /**
     * Snapshot of the starting list; clear and addAll change the list the adapter was built on,
     * not this copy.
     */
    private final ArrayList allVerbs;
    private final Locale locale;
    private final VerbFilter filter = new VerbFilter();
    private ArrayList filteredVerbs;
    private String lastQuery;

    VerbAdapter(Context context, ArrayList verbs) {
        super(context, android.R.layout.simple_list_item_1, verbs);
        this.verbs = verbs;
        this.allVerbs = (ArrayList) verbs.clone();
        this.context = context;
        // The English locale lowercases the query for matching forms, while meanings are
        // lowercased with the default locale.
        locale = new Locale("en");
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final IrregularVerbView iirv;
        if (convertView == null) {
            iirv = new IrregularVerbView(context);

        } else {
            // Recycled views can be cast back because getView only ever returns IrregularVerbView.
            iirv = (IrregularVerbView) convertView;
        }
        iirv.setIrregularVerb((IrregularVerb) verbs.get(position));

        return iirv;
    }

    public void applyFilter(CharSequence cs) {
        if (cs == null || cs.toString().isEmpty()) {
            // A null or empty query restores the full list and leaves lastQuery as it was.
            resetVerbs();
        } else {
            filter.publishResults(cs, filter.performFiltering(cs));
        }
    }

    public void resetVerbs() {
        clear();
        addAll(allVerbs);
    }

    private class VerbFilter extends Filter {
        private ArrayList matchVerbs(String query) {

            ArrayList result = new ArrayList<>();
            // Forms are compared as stored, so only lowercase forms can match, but meanings are
            // lowercased first. For example, the query "Go" becomes "go" and matches "go", "gone"
            // and "going".
            String lowerCaseQuery = query.toLowerCase(locale);
            String lowerCaseQuery2 = query.toLowerCase();

            // A query that extends the previous one only needs to search the current results
            if (lastQuery != null && !lastQuery.isEmpty() && query.startsWith(lastQuery)) {
                // For example, after "be" the list holds the matches for "be", so "bec" scans only
                // those, while "bx" or a shortened query scans allVerbs again.
                for (IrregularVerb verb : (ArrayList<IrregularVerb>) verbs) {
                    if (verb.getBase().startsWith(lowerCaseQuery) || verb.getPastParticiple().startsWith(lowerCaseQuery) || verb.getPastSimple().startsWith(lowerCaseQuery) || verb.getPresentParticiple().startsWith(lowerCaseQuery) || verb.getThirdPerson().startsWith(lowerCaseQuery) || verb.getMeaning().toLowerCase().startsWith(lowerCaseQuery2)) {
                        result.add(verb);
                    }
                }
            } else {
                for (IrregularVerb verb : (ArrayList<IrregularVerb>) allVerbs) {
                    if (verb.getBase().startsWith(lowerCaseQuery) || verb.getPastParticiple().startsWith(lowerCaseQuery) || verb.getPastSimple().startsWith(lowerCaseQuery) || verb.getPresentParticiple().startsWith(lowerCaseQuery) || verb.getThirdPerson().startsWith(lowerCaseQuery) || verb.getMeaning().toLowerCase().startsWith(lowerCaseQuery2)) {
                        result.add(verb);
                    }
                }
            }
            // Recorded even when nothing matched, so any longer query that extends it also finds
            // nothing.
            lastQuery = query;
            return result;

        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            filteredVerbs = matchVerbs(constraint.toString());
            FilterResults results = new FilterResults();
            results.values = filteredVerbs;
            results.count = filteredVerbs.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            VerbAdapter.this.clear();
            // With no matches the list stays empty.
            if (results.count > 0) {
                VerbAdapter.this.addAll(filteredVerbs);
            }
        }

    }
}
