package ir.melnetor.mostafa;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.Backend;

/** Starts the replacement backend for each test and points the app's backend setting at it. */
public abstract class AppTest {
	
	protected Backend backend;
	
	@Before
	public void startBackend() throws Exception {
		backend = new Backend();
		System.setProperty("backend", backend.url());
	}
	
	@After
	public void stopBackend() {
		backend.stop();
		System.clearProperty("backend");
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
