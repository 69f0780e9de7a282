/*
 * Shows a three-choice review prompt as a dialog over an Activity, and every choice dismisses the
 * dialog and then finishes that Activity. The write choice first tries to open the store listing
 * for the app's own package. The write and decline choices both save a flag through the
 * application object, while postponing saves nothing.
 */
package net.ralranor.bobtime.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import net.ralranor.bobtime.MyApplication;
import net.ralranor.bobtime.R;

public class AppReviewDialog extends Dialog {
    Context mContext;
    MyApplication mApp;

    LinearLayout mLayoutClickableWriteReview, mLayoutClickablePostpone, mLayoutClickableNotWrite;

    /**
     * The context must be an Activity, because each click handler casts it to Activity to finish
     * it; any other Context type would throw ClassCastException on the first click.
     */
    public AppReviewDialog(Context context, MyApplication app) {
        super(context);
        mContext = context;
        mApp = app;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_app_review);

        // The dialog_app_review layout must hold all three ids, or findViewById returns null and
        // the setOnClickListener calls below throw.
        mLayoutClickableWriteReview = (LinearLayout) findViewById(R.id.layout_clickable_app_review_write);
        mLayoutClickablePostpone = (LinearLayout) findViewById(R.id.layout_clickable_app_review_postpone);
        mLayoutClickableNotWrite = (LinearLayout) findViewById(R.id.layout_clickable_app_review_not);

        mLayoutClickableWriteReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    // No app on the device handles market: links; close the dialog as usual.
                }
                // The flag is saved even when the store link could not be opened, so a failed
                // launch still counts as a review written.
                mApp.saveWriteReview(true);
                dismiss();
                ((Activity) mContext).finish();
            }
        });


        mLayoutClickablePostpone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the saved review flag untouched, unlike the other two choices.
                dismiss();
                ((Activity) mContext).finish();
            }
        });

        mLayoutClickableNotWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining saves the same true value as writing, so the two outcomes cannot be
                // told apart afterwards.
                mApp.saveWriteReview(true);
                dismiss();
                ((Activity) mContext).finish();
            }
        });
    }
}
