/*
 * Decides whether to show an update dialog by comparing a remote version document with the running
 * build. checkVersion fetches a JSON document from the URL in the met.version.url system property,
 * or a default, with the path "android" set on its callback. It then compares version_code with
 * BuildConfig.VERSION_CODE. The listener receives UP_TO_DATE or FAILED, and a newer version shows
 * the dialog instead. The static sCheckedThisSession flag, shared by all instances, makes later
 * calls skip the network once an optional update dialog has been shown.
 */
package org.torvodex.android.met.version;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import com.lorretor.android.netparser.RequestCallback2;
import com.lorretor.android.network.data.DataRequestFactory;
import com.lorretor.android.network.data.DataRequestInterface;
import com.lorretor.android.volley.VolleyExecutor;

import org.torvodex.android.met.BuildConfig;
import org.torvodex.android.met.R;

public class VersionControl {
    /**
     * Only showDialog sets this flag. An up-to-date or failed result leaves it false, so the next
     * checkVersion call fetches again.
     */
    private static boolean sCheckedThisSession;

    public void forceCheck(Context context, VersionControlListener listener) {
        // Clearing the flag first makes this call fetch even after an optional update dialog was
        // already shown.
        sCheckedThisSession = false;
        checkVersion(context, listener);
    }

    public void checkVersion(final Context context, final VersionControlListener listener) {
        if (!sCheckedThisSession) {
            final DataRequestInterface requestInterface = DataRequestFactory.newDataRequest(System.getProperty("met.version.url", "https://resources.example/resources/app/android_force_update.json"), VolleyExecutor.DEFAULT_EXECUTOR);
            requestInterface.execute(context, new RequestCallback2<Version>(Version.class) {
                @Override
                public void onSuccess(Version item) {
                    // A null item counts as up to date. A remote version_code of 42 against a
                    // build of 41 shows the dialog, while 41 against 41 reports UP_TO_DATE. When
                    // the dialog is shown, the listener gets no status here and hears from the
                    // dialog instead.
                    if (item != null && item.version_code > BuildConfig.VERSION_CODE) {
                        showDialog(context, item, listener);
                    } else {
                        if (listener != null) {
                            listener.onVersionStatusReceived(VersionControlListener.UP_TO_DATE);
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t, String message) {
                    if (listener != null) {
                        listener.onVersionStatusReceived(VersionControlListener.FAILED);
                    }
                }
            }.setPath(new String[]{"android"}));
        } else {
            // The skipped check reports UP_TO_DATE without any network request.
            if (listener != null) {
                listener.onVersionStatusReceived(VersionControlListener.UP_TO_DATE);
            }
        }
    }

    protected void showDialog(Context context, Version version, VersionControlListener listener) {
        // The themed wrapper applies the AlertDialogCustom style to the dialog.
        final AlertDialog.Builder builder = new VersionDialogBuilder(version, new ContextThemeWrapper(context, R.style.AlertDialogCustom), listener);
        builder.show();

        // A required update leaves the flag false, so every later checkVersion call fetches and
        // shows the dialog again. An optional update sets it true, so the dialog appears once per
        // session.
        sCheckedThisSession = !version.update_required;
    }

    static void launchPlayStore(Application context, String appLink, boolean updateRequired) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // TextUtils.isEmpty is true for null and for "", so a missing or empty store link falls
        // back to the fixed store page.
        intent.setData(Uri.parse(TextUtils.isEmpty(appLink) ? "https://play.google.com/store/apps/details?id=org.torvodex.android.met" : appLink));
        // NEW_TASK is needed because the intent is started from an Application context, not from
        // an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
