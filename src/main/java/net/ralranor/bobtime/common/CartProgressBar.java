/*
 * Builds a non-cancelable, title-less dialog from the progressbar_cart layout on a transparent
 * window that leaves the screen behind undimmed (dim amount 0). Unlike BTProgressBar, its
 * constructors do not show it, so callers must call show() and later dismiss it.
 */
package net.ralranor.bobtime.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import net.ralranor.bobtime.R;

/**
 * Cart Progress Bar
 */
public class CartProgressBar extends Dialog {

    public CartProgressBar(Context context) {
        super(context);
        initDialog();
    }

    public CartProgressBar(Context context, int theme) {
        super(context, theme);
        initDialog();
    }

    private void initDialog() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.progressbar_cart);
        setCancelable(false);

        Window window = getWindow();
        window.setDimAmount(0.0f);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }
}
