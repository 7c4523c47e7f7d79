package ir.melnetor.mostafa;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** Starts the replacement backend for each test and points the app's backend setting at it. */
public abstract class AppTest {
	
	protected Backend backend;
	private HttpServer other;
	
	@Before
	public void startBackend() throws Exception {
		backend = new Backend();
		System.setProperty("backend", backend.url());
	}
	
	@After
	public void stopBackend() {
		backend.stop();
		if (other != null) {
			other.stop(0);
		}
		System.clearProperty("backend");
	}
	
	/** Points the app at a server that answers every request with body, in place of the backend. */
	protected void answerAll(String body) throws IOException {
		other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		other.createContext("/", exchange -> {
			byte[] data = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, data.length);
			exchange.getResponseBody().write(data);
			exchange.close();
		});
		other.start();
		System.setProperty("backend", "http://127.0.0.1:" + other.getAddress().getPort());
	}
	
	/** A finger's tap, then the looper runs: a disabled view takes it without a click. */
	protected static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
	
	/** Stores a student id under auth_/"auth", as login and sign-up do. */
	protected static void signIn(String studentId) {
		RuntimeEnvironment.getApplication().getSharedPreferences("auth_", Context.MODE_PRIVATE).edit().putString("auth", studentId).commit();
	}
	
	/** Types a six-digit code into the boxes otp1..otp6 of the login and edit-number screens. */
	protected static void typeCode(Activity activity, String code) {
		int[] boxes = {R.id.otp1, R.id.otp2, R.id.otp3, R.id.otp4, R.id.otp5, R.id.otp6};
		for (int i = 0; i < 6; i++) {
			((EditText) activity.findViewById(boxes[i])).setText(code.substring(i, i + 1));
		}
	}
	
	/** Runs the main looper until done holds: replies of OkHttp and Timer threads land there. */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
