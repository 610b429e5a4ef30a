/*
 * Stand-in for OnSheetDismissedListener of Flipboard's bottomsheet library
 * (com.flipboard.bottomsheet), which Maven Central does not serve.
 */
package com.flipboard.bottomsheet;

public interface OnSheetDismissedListener {
    void onDismissed(BottomSheetLayout bottomSheetLayout);
}
