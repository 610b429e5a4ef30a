/*
 * Empty final class with no fields, methods or state.
 */
package com.ralrobex.memory.booster.pro.model2;

public final class PlaceholderF {
}
