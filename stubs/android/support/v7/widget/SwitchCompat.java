// Stand-in for android.support.v7.widget.SwitchCompat (appcompat-v7, not served on Maven Central):
// the platform Switch, which toggles on tap and reports its checked state to the listener.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class SwitchCompat extends Switch {

    public SwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
