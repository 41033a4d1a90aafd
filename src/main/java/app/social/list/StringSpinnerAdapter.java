/*
 * Reports one item fewer than the list holds. With items ["Male", "Female", "Gender"], the
 * drop-down lists two rows while position 2 stays in the underlying list.
 */
package app.social.list;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Spinner rows of plain strings. The last item is a placeholder (such as "Gender"): it shows when
 * selected but is left out of the drop-down list.
 */
public class StringSpinnerAdapter extends ArrayAdapter<String> {

    public StringSpinnerAdapter(Context context, int resource, List<String> items) {
        super(context, resource, items);
    }

    @Override
    public int getCount() {
        return super.getCount() - 1;
    }
}
