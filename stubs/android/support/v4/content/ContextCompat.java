// Stand-in for android.support.v4.content.ContextCompat (support-v4; the r7 jar in the build predates
// it): reads a colour resource, with the context's theme from Android 6.
package android.support.v4.content;

import android.content.Context;
import android.os.Build;

public class ContextCompat {

    @SuppressWarnings("deprecation")
    public static int getColor(Context context, int id) {
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColor(id);
        }
        return context.getResources().getColor(id);
    }
}
