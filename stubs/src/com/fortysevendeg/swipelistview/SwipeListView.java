// Stand-in for SwipeListView (com.fortysevendeg.swipelistview): a plain ListView whose rows do
// not slide open, so there are never opened or selected rows to close or dismiss.
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SwipeListView extends ListView {

    public SwipeListView(Context context) {
        super(context);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Removes the rows chosen for dismissal; no row is ever chosen here. */
    public void dismissSelected() {
    }

    /** Slides opened rows back; no row is ever opened here. */
    public void closeOpenedItems() {
    }
}
