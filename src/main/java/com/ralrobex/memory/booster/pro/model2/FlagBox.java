/*
 * Mutable holder for one public boolean, set by the constructor.
 */
package com.ralrobex.memory.booster.pro.model2;

public final class FlagBox {
   public boolean enabled;
   public FlagBox(boolean e) { this.enabled = e; }
}
