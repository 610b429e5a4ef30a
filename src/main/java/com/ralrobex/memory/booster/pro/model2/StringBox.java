/*
 * Mutable holder for one public String value, set by the constructor.
 */
package com.ralrobex.memory.booster.pro.model2;

public final class StringBox {
   public String value;
   public StringBox(String v) { value = v; }
}
