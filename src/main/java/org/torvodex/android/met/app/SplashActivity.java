/*
 * Shows a full-screen splash and starts MainActivity only once four conditions hold: the
 * three-second minimum has passed, the activity is not paused, the content index is ready, and the
 * version check has answered. Each event that can satisfy a condition (timer, index callback,
 * version listener, onResume) updates its flag and calls launch(), which checks every flag, so
 * whichever event arrives last starts the app. Connectivity is tracked through a listener that
 * slides an error banner in or out, and it is forwarded to MainActivity as an extra. The index and
 * connection listeners are registered in onCreate unless the activity is already finishing, and
 * removed in onDestroy.
 */
package org.torvodex.android.met.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.torvodex.android.met.R;
import org.torvodex.android.met.accessibility.AccessibilityPolicy;
import org.torvodex.android.met.analytics.AnalyticsSender;
import org.torvodex.android.met.analytics.DataErrorCategory;
import org.torvodex.android.met.content.ConnectionReceiver;
import org.torvodex.android.met.content.UIContentProvider;
import org.torvodex.android.met.drawer.DrawerItemDetailsActivity;
import org.torvodex.android.met.v2.navigate.LinkResolver;
import org.torvodex.android.met.version.Version;
import org.torvodex.android.met.version.VersionControl;
import org.torvodex.android.met.version.VersionControlListener;
import org.torvodex.android.met.view.FontSetter;

public class SplashActivity extends Activity implements UIContentProvider.OnIndexReadyListener {
	ScheduledExecutorService executorService;
	/**
	 * Set only on the UI thread by the scheduled timer.
	 */
	protected boolean m3SecondWaitComplete;
	private boolean mIndexReady;
	/**
	 * Keeps launch from starting MainActivity while in the background; onResume clears it and
	 * retries.
	 */
	boolean mPaused;
	/**
	 * Last reported connectivity, passed to MainActivity when it is launched.
	 */
	private boolean mNoConnection;
	private ConnectionReceiver.ConnectionListener mConnectionListener = new ConnectionReceiver.ConnectionListener() {
		@Override
		public void onConnected() {
			mNoConnection = false;
			hideErrorMessage();
		}

		@Override
		public void onNoConnection() {
			mNoConnection = true;
			// Once the index is ready, a missing connection does not show the banner, because
			// launching can still go ahead.
			if (!mIndexReady)
				showErrorMessage(false);
		}
	};
	/**
	 * Starts true so launch waits for the version check; either version callback clears it unless
	 * an update is required.
	 */
	protected boolean mBlockUntilVersionCall = true;

	void setupLinkResolver() {
		LinkResolver resolver = LinkResolver.getInstance();
		resolver.addLinkAction(Uri.parse("met://feed/dashboard/*"), DrawerItemDetailsActivity.DASHBOARD_ACTION);
		resolver.addLinkAction(Uri.parse("met://frame/*"), MainActivity.FRAME_ACTION);
		resolver.addLinkAction(Uri.parse("met://frame/*/*"), MainActivity.ARTICLE_ACTION);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//ensure the analytics tracker is initialized
		AnalyticsSender.initialize(this);
		setupLinkResolver();
		// Window features must be requested before content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		setContentView(R.layout.activity_splash);
		ImageView logo = (ImageView) findViewById(R.id.bloomberg_logo);
		logo.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

		// A launcher start when this is not the task root means the app already has a task, so
		// this duplicate splash closes and the existing task shows instead.
		if (!isTaskRoot()) {
			Intent intent = getIntent();
			String action = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
				finish();
			}
		}
		wait3Seconds();

		VersionControl versionControl = new VersionControl();
		versionControl.checkVersion(this, new VersionControlListener() {
			@Override
			public void onVersionStatusReceived(int status) {
				mBlockUntilVersionCall = false;
				launch();
			}

			@Override
			public void onVersionDialogDismiss(Version version) {
				// A required update ends the process, so the app cannot get past the dialog.
				if(version.isUpdateRequired()) {
					android.os.Process.killProcess(android.os.Process.myPid());
				} else {
					mBlockUntilVersionCall = false;
					launch();
				}
			}
		});

		// Skipped after the finish() above, so a duplicate splash never registers for index or
		// connection events.
		if (!isFinishing()) {
			View errorView = findViewById(R.id.error_message);
			FontSetter.setFontUsingTag(errorView);
			UIContentProvider.registerOnIndexReadyListener(this);
			ConnectionReceiver.addListener(mConnectionListener);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPaused = false;
		if (!isFinishing()) {
			// The index may have become ready while the activity was paused, when launch refused
			// because mPaused was true, so the launch is retried here.
			if (mIndexReady) {
				launch();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPaused = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ConnectionReceiver.removeListener(mConnectionListener);
		UIContentProvider.unRegisterOnIndexReadyListener(this);
	}

	/**
	 * <i>from {@link org.torvodex.android.met.content.UIContentProvider.OnIndexReadyListener}</i><br>
	 * Useful to know in the Splash Activity, that we are ready to launch
	 */
	@Override
	public void onIndexReady() {
		// The flag is set on the calling thread, while the announcement and launch are posted to
		// the UI thread.
		mIndexReady = true;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sendAccessibilityEvent();
				launch();
			}
		});
	}

	/**
	 * <i>from {@link org.torvodex.android.met.content.UIContentProvider.OnIndexReadyListener}</i>
	 */
	@Override
	public void onIndexLoadErrorOccurred(Throwable error, String msg) {
		// "No Network" errors are left to the connection listener, which shows its own banner;
		// other errors are reported to analytics and get a banner with a retry action.
		if (!"No Network".equals(msg)) {
			new DataErrorCategory().newDataSyncErrorWithLabel("Unable to download content").send(this);
			showErrorMessage(true);
		}
	}

	private void sendAccessibilityEvent() {
		if (AccessibilityPolicy.isAccessibilityEnabled(this)) {
			AccessibilityManager manager = (AccessibilityManager) getSystemService(ACCESSIBILITY_SERVICE);
			AccessibilityEvent event = AccessibilityEvent.obtain();
			event.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
			event.getText().add(getString(R.string.accessibility_met_splash));
			manager.sendAccessibilityEvent(event);
		}
	}

	protected void launch() {
		// All four conditions must hold; e.g. if the index is ready at 1 s and the version answers
		// at 2 s, nothing starts until the timer calls launch at 3 s.
		if (m3SecondWaitComplete && !mPaused && mIndexReady && !mBlockUntilVersionCall) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("@sd", mNoConnection);
			// REORDER_TO_FRONT brings an existing MainActivity forward instead of creating another
			// one.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * With a retry action, tapping the parent hides the banner and requests initialization again;
	 * without one, the null listener clears any earlier click action.
	 */
	protected void showErrorMessage(boolean includeRetryAction) {
		final View errorView = findViewById(R.id.error_message);
		View.OnClickListener action = null;
		if (includeRetryAction) {
			action = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideErrorMessage();
					UIContentProvider.requestInitialization(v.getContext());
				}
			};
		}
		((View)errorView.getParent()).setOnClickListener(action);
		// After a 1000 ms delay the banner is offset down by its own height and animated up to its
		// resting place.
		errorView.postDelayed(new Runnable() {
			@Override
			public void run() {
				errorView.setVisibility(View.VISIBLE);
				errorView.setTranslationY(errorView.getHeight());
				errorView.animate().translationY(0).start();
			}
		}, 1000);
	}

	protected void hideErrorMessage() {
		final View errorView = findViewById(R.id.error_message);
		// Slides the banner down by its height; its visibility stays VISIBLE.
		errorView.animate().translationY(errorView.getHeight()).start();
	}

	/**
	 * Marks the minimum splash time as over after three seconds and tries to launch, both on the UI
	 * thread like the other callers of launch(). The executor is shut down after this single task.
	 */
	void wait3Seconds() {
		if (executorService == null)
			executorService = Executors.newSingleThreadScheduledExecutor();
		executorService.schedule(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						m3SecondWaitComplete = true;
						launch();
					}
				});
				// The UI-thread runnable is already posted, so shutting the executor down here
				// does not cancel it.
				executorService.shutdown();
			}
		}, 3, TimeUnit.SECONDS);
	}
}
