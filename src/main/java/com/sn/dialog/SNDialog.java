/*
 * Dialog subclass that gives each instance its own public manager, built right after the Dialog
 * itself.
 */
package com.sn.dialog;

import android.app.Dialog;
import android.content.Context;

import com.sn.main.SNManager;

/**
 * Dialog with its own $, ready from construction; $.create(id) looks inside the dialog window.
 */
public class SNDialog extends Dialog {
    public SNManager $;

    public SNDialog(Context context, int themeResId) {
        super(context, themeResId);
        $ = new SNManager(this);
    }
}
