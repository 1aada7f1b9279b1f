/*
 * Process-wide holder of one static class reference, stored and returned as given without checks.
 */
package com.sn.core.utils;

/**
 * Holds the dialog class that SNManager.openLoading shows, for every manager at once.
 */
public class SNLoadingBuilder {
    /**
     * Starts as null until setCustomerLoadingDialog is called.
     */
    private static Class<?> customerLoadingDialog;

    /**
     * The class must be an android.app.Dialog with a (Context) constructor; null restores the
     * built-in dialog.
     */
    public static void setCustomerLoadingDialog(Class<?> dialogClass) {
        customerLoadingDialog = dialogClass;
    }

    public static Class<?> getCustomerLoadingDialog() {
        return customerLoadingDialog;
    }
}
