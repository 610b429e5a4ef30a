/*
 * Keeps the CharBuffer passed to its constructor in one private, non-final field.
 */
package com.ralrobex.memory.booster.pro.model2;

import com.ralrobex.memory.booster.pro.bean.CharBuffer;

public final class StateHolderK {
    private CharBuffer state;

    public StateHolderK(CharBuffer state) {
        this.state = state;
    }
}
