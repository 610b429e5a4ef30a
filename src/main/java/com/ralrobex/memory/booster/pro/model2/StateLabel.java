/*
 * Pairs a private CharBuffer with a public mutable label string; the constructor sets both.
 */
package com.ralrobex.memory.booster.pro.model2;

import com.ralrobex.memory.booster.pro.bean.CharBuffer;

public final class StateLabel {
    public String label;
    private CharBuffer state;

    public StateLabel(CharBuffer state, String label) {
        this.state = state;
        this.label = label;
    }

}
