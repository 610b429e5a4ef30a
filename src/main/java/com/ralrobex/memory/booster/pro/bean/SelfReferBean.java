package com.ralrobex.memory.booster.pro.bean;

import java.io.Serializable;

/**
 * Self-promotion entry handed from the home screen to the result page as the "SELF_REFERRALS"
 * intent extra.
 */
public class SelfReferBean implements Serializable {
    /**
     * Fixed, so a serialized copy still reads back after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;
}
