/*
 * Builds and shows a ConfirmDialog with negative and positive buttons, whose content is either a
 * title and text or a view supplied by the caller.
 */
package com.ralrobex.memory.booster.pro.device;

import android.content.Context;
import android.view.View;

import com.ralrobex.memory.booster.pro.traffic.ConfirmDialog;

/** 窗口展示工具类 */
public final class DialogUtils {
  public static ConfirmDialog showTextDialog(
      Context context,
      String title,
      String text,
      int cancelText,
      View.OnClickListener cancelListener,
      int confirmText,
      View.OnClickListener confirmListener) {

    ConfirmDialog dialog = new ConfirmDialog(context);
    // The title and text views are set only when the dialog provides them; otherwise those
    // arguments are ignored.
    if (dialog.titleView != null) {
      dialog.titleView.setText(title);
    }
    if (dialog.footerView != null) {
      dialog.footerView.setText(text);
    }
    return dialog
        .setNegativeButton(cancelText, cancelListener)
        .setPositiveButton(confirmText, confirmListener)
        .show();
  }

  public static ConfirmDialog showViewDialog(
      Context context,
      View view,
      int cancelText,
      View.OnClickListener cancelListener,
      int confirmText,
      View.OnClickListener confirmListener) {
    ConfirmDialog dialog =
        new ConfirmDialog(context)
            .setNegativeButton(cancelText, cancelListener)
            .setPositiveButton(confirmText, confirmListener);
    // Existing content is cleared so that the supplied view becomes the only child.
    dialog.contentLayout.removeAllViews();
    dialog.contentLayout.addView(view);
    return dialog.show();
  }
}
