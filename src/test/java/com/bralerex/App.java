package com.bralerex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralerex.deervalley.CartografreeActivity;
import com.bralerex.model.Response;
import com.bralerex.service.CartografreeServiceImpl;
import com.bralerex.utils.Utils;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.server.ResortServer;

/**
 * Runs the app as its host does: the stand-in server behind the address setting, the launcher
 * activity from the manifest, and the main looper run until the app's background work settles.
 */
public final class App {

	/**
	 * Static: one server for the whole test run, started when App is first loaded.
	 */
	public static final ResortServer SERVER = StandInServer.start();

	private App() {
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** The language the first-run screen saves. */
	public static void chooseEnglish() {
		Utils.setStringSharedPreference(context(), "Cartografree Application Language", "en");
	}

	/** Registers a new account and stores its login as the app does; returns its email. */
	public static String logIn(String name) throws Exception {
		// The random UUID gives each call a new address, so tests sharing the server never
		// register the same account twice.
		String email = name.toLowerCase() + "-" + UUID.randomUUID() + "@example.com";
		Response<HashMap<String, String>> login = new CartografreeServiceImpl(context())
				.registerUser(name, email, "secret1", "dv", "device-1");
		Utils.setStringSharedPreference(context(), "AuthToken", login.getResult().get("AuthToken"));
		Utils.setStringSharedPreference(context(), "userId", login.getResult().get("userId"));
		Utils.setBooleanSharedPreference(context(), "Is Logged In", true);
		return email;
	}

	/** Starts the activity the manifest names as the launcher, as Android does. */
	public static CartografreeActivity launch() throws Exception {
		Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		// The launch ends in a ClassCastException if the manifest's launcher is not a
		// CartografreeActivity.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start, resume and visible.
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
		settle();
		return (CartografreeActivity) activity;
	}

	/** Runs the main looper until the app's background work (server calls, downloads) is done. */
	public static void settle() throws InterruptedException {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Three quiet polls in a row are needed. A single check can fall between a task finishing
		// and its result being posted to the looper. There is no time limit: work that never ends
		// keeps this looping.
		for (int quiet = 0; quiet < 3;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(30);
			// Quiet means nothing is due on the main looper and AsyncTask's pool has no running or
			// queued task.
			boolean idle = shadowOf(Looper.getMainLooper()).isIdle() && tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty();
			quiet = idle ? quiet + 1 : 0;
		}
	}

	/** The texts of the visible views under root, in layout order. */
	public static String texts(View root) {
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		return texts.toString();
	}

	private static void collect(View view, StringBuilder texts) {
		// Views that are invisible or gone are skipped together with their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped; each text found is followed by a newline.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Holds the app's server calls (AsyncTask's serial queue) until the latch is counted down; settle only after. */
	public static CountDownLatch holdServerCalls() {
		final CountDownLatch hold = new CountDownLatch(1);
		// The serial executor runs one task at a time, so this blocked task holds back every later
		// one. Its thread counts as active in the pool, so settle never returns until the latch is
		// counted down.
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					hold.await();
				} catch (InterruptedException e) {
					// Restores the interrupt flag that await cleared.
					Thread.currentThread().interrupt();
				}
			}
		});
		return hold;
	}
}
