/*
 * Tests the version check and its update dialog. startWithVersion writes the version answer file,
 * starts the splash, waits for the dialog and checks its texts. The tests then cover the optional
 * update (the dialog can be cancelled and the splash waits until it is dismissed), the required
 * update (only the store button, then the process is killed), and a non-JSON answer that the
 * listener must receive as FAILED. Each test overwrites the same answer file before anything reads
 * it.
 */
package org.torvodex.android.met.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.torvodex.android.met.TestMetApplication;
import org.torvodex.android.met.app.MainActivity;
import org.torvodex.android.met.app.SplashActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestMetApplication.class)
public class UpdatePromptTest {

    /** The stand-in's answer to the version check. */
    private static Path versionAnswer() {
        return new File(TestMetApplication.content, "resources/app/android_force_update.json").toPath();
    }

    /** Has the stand-in answer the version check with this code (the app's own is 31). */
    static AlertDialog startWithVersion(int code, boolean required) throws IOException {
        // The answer carries the code, the required flag, the store link and every dialog text;
        // the title, body and positive button are asserted here, and the cancel text and store
        // link by the tests.
        Files.write(versionAnswer(),
                ("{\"android\": {\"version_code\": " + code + ", \"update_required\": " + required
                        + ", \"store_link\": \"https://store.example/met\", \"title\": \"New version\","
                        + " \"body\": \"Please update.\", \"confirm_button\": \"Update\", \"cancel_button\": \"Later\"}}")
                        .getBytes("UTF-8"));
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The dialog appears only once the check has answered, so the test polls instead of
        // asserting right after setup.
        TestMetApplication.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // shown in the splash's window, whose token a dialog needs on a device
        assertNotNull(dialog.getWindow().getAttributes().token);
        assertEquals("New version", shadowOf(dialog).getTitle().toString());
        assertEquals("Please update.", shadowOf(dialog).getMessage().toString());
        assertEquals("Update", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        return dialog;
    }

    @Test
    public void anOptionalUpdateHoldsTheSplashUntilItIsDismissed() throws IOException {
        long start = System.currentTimeMillis();
        // 32 is above the app's 31, so an update is offered, and required=false makes it optional.
        AlertDialog dialog = startWithVersion(32, false);
        assertTrue(shadowOf(dialog).isCancelable());
        assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // past the three seconds, with the index loaded long ago, the splash still waits for the answer
        TestMetApplication.waitUntil(() -> System.currentTimeMillis() - start > 3500);
        // peekNextStartedActivity leaves the queue as it is, so the later wait can still find the
        // intent.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestMetApplication.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aRequiredUpdateOffersOnlyTheStoreAndThenEndsTheApp() throws IOException {
        // With 40 and required=true, the dialog cannot be cancelled and its negative button is
        // hidden.
        AlertDialog dialog = startWithVersion(40, true);
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        // The process is checked as alive before the click, so the later check shows that the
        // click ended it.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs anything the click posted to the main looper before the store intent and the kill
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://store.example/met", store.getDataString());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Nothing follows the store intent, so MainActivity is not started on the required path.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void aVersionAnswerThatIsNotJsonIsReportedAsFailed() throws IOException {
        Files.write(versionAnswer(), "<html>Maintenance</html>".getBytes("UTF-8"));
        // A one-element array lets the anonymous listener store the status; -1 means the listener
        // has not been called yet, which the wait below relies on.
        final int[] status = {-1};
        new VersionControl().checkVersion(RuntimeEnvironment.getApplication(), new VersionControlListener() {
            @Override
            public void onVersionDialogDismiss(Version version) {
            }

            @Override
            public void onVersionStatusReceived(int requestStatus) {
                status[0] = requestStatus;
            }
        });

        TestMetApplication.waitUntil(() -> status[0] != -1);
        assertEquals(VersionControlListener.FAILED, status[0]);
    }
}
