/*
 * Wraps AlertDialog.Builder: each setter forwards to the wrapped builder and returns this for
 * chaining, and create builds the platform dialog, so callers reach only the title, the message
 * and the two buttons.
 */
package com.example.beixin.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * A confirm dialog: a title, an optional message, a confirm button with its action and a cancel
 * button that only closes it.
 */
public final class CustomDialog {

    /**
     * The private constructor leaves the class as an entry point to Builder only.
     */
    private CustomDialog() {
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final AlertDialog.Builder builder;

        Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public Builder setTitle(int resId) {
            builder.setTitle(resId);
            return this;
        }

        public Builder setTitle(String title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setMessage(int resId) {
            builder.setMessage(resId);
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public Builder setNegativeButton(String text) {
            // A null listener means a tap only dismisses, since AlertDialog closes on any button
            // press.
            builder.setNegativeButton(text, null);
            return this;
        }

        public Dialog create() {
            // Each create call builds a new dialog from the settings made so far.
            return builder.create();
        }
    }
}
