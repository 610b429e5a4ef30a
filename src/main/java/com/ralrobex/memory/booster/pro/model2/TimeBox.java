/*
 * Mutable holder for one public long timeMillis, set by the constructor.
 */
package com.ralrobex.memory.booster.pro.model2;

public final class TimeBox {
   public long timeMillis;
   public TimeBox(long t) { this.timeMillis = t; }
}
