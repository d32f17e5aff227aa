// Stand-in for it.sephiroth.android.library.widget.HListView (not served by any registry): a
// horizontal list; the work is done in the AdapterView stand-in beside it.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

public class HListView extends AdapterView<ListAdapter> {

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
