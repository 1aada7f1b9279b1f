/*
 * Stores the SNManager that each manager subclass works through; subclasses reach it as the
 * protected field.
 */
package com.dorderia.familyapp.managers;

import com.sn.main.SNManager;

/**
 * Base of the app managers. Each one works through the SN manager it was created with.
 */
public class BaseManager {

    protected SNManager $;

    public BaseManager(SNManager $) {
        this.$ = $;
    }
}
