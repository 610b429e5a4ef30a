package com.ralrobex.memory.booster.pro.bean;

/**
 * Count carried by the pattern lock's events: the number of attempts it took to unlock.
 */
public class CharBuffer {
    /**
     * Stays 0 until the lock sets it.
     */
    public int length;
}
