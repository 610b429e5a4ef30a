// Stand-in for android.support.v7.widget.Toolbar (appcompat-v7, not served on Maven Central): the
// platform Toolbar, which shows the title, the navigation icon with its click listener and, once
// set as the activity's action bar, the options menu.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
