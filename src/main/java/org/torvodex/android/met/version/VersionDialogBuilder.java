/*
 * Builds the update dialog from a Version, filling it in create, which show calls. create sets the
 * title, the message and a confirm button that opens the store listing and then notifies the
 * listener. Optional updates also get a cancel button, are cancelable, and on API 17 and above
 * report any dismissal. Required updates are non-cancelable and have only the confirm button.
 * Notifications go to onVersionDialogDismiss with the Version.
 */
package org.torvodex.android.met.version;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;

class VersionDialogBuilder extends AlertDialog.Builder {
    final Version version;
    final VersionControlListener listener;
    final Context context;

    public VersionDialogBuilder(final Version version, final Context context, final VersionControlListener listener) {
        super(context);
        this.listener = listener;
        this.version = version;
        // The application context is kept because launchPlayStore casts it to Application, while
        // the dialog itself uses the themed context passed to super.
        this.context = context.getApplicationContext();
    }

    public VersionDialogBuilder setPositiveButton(CharSequence text) {
        return (VersionDialogBuilder) super.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                VersionControl.launchPlayStore((Application) context, version.store_link, version.update_required);
                // The listener is called through a posted Runnable, so it runs after the click
                // handling returns, on the looper of the thread that handled the click.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onVersionDialogDismiss(version);
                        }
                    }
                });
            }
        });
    }

    public VersionDialogBuilder setNegativeButton(CharSequence text) {
            return (VersionDialogBuilder)super.setNegativeButton(text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onVersionDialogDismiss(version);
                    }
                }
            });
    }

    @Override
    public AlertDialog create() {
        setMessage(version.body);
        setTitle(version.title);

        // The confirm button is added for both required and optional updates.
        setPositiveButton(version.confirm_button);

        if (!version.update_required) {
            setCancelable(true);

            // setOnDismissListener on AlertDialog.Builder exists only from API 17. Below that,
            // only the cancel button reports closing the dialog, and closing it with back or an
            // outside tap does not.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onVersionDialogDismiss(version);
                        }
                    }
                });
            }
            setNegativeButton(version.cancel_button);
        } else {
            // Back presses and outside taps cannot close a required-update dialog, so the confirm
            // button is the only way out.
            setCancelable(false);
        }

        // All settings are applied before the dialog is built, so builder.show(), which calls
        // create, gets the title, buttons and listeners set above.
        return super.create();
    }
}
