/*
 * Robolectric tests of the sign-up screen. open() builds LogupActivity with a phone number extra,
 * fills its three name fields and waits for the sign-up button to turn on. Each test then taps a
 * control and checks the started screen, the toasts, the saved login and the student the backend
 * holds.
 */
package ir.melnetor.mostafa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LogupActivityTest extends AppTest {
	
	/**
	 * Hold the activity from the latest open() call; the first test ends its lifecycle through
	 * controller.
	 */
	private ActivityController<LogupActivity> controller;
	private LogupActivity activity;
	
	@Test
	public void signUpStoresTheStudentAndLogsIn() throws Exception {
		open("Sara", "Karimi", "Reza");
		activity.findViewById(R.id.logup).performClick();
		// A one-slot array lets the waitFor lambda keep the intent, since getNextStartedActivity
		// hands each started intent out only once.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		// The login is saved as "3.0", the text form of the new student's id 3.
		assertEquals("3.0", activity.getSharedPreferences("auth_", Context.MODE_PRIVATE).getString("auth", ""));
		Map<String, Object> student = backend.student(3);
		// The stored name joins the first and family fields with one space, and the number is the
		// extra given in open().
		assertEquals("Sara Karimi", student.get("StdName"));
		assertEquals("Reza", student.get("StdFatherName"));
		assertEquals("09125550000", student.get("StdNumber"));
		// After destroy and a looper run, the button is turned off by hand. Thirty milliseconds
		// and another looper run later it must still be off, so no delayed task of the destroyed
		// activity turns it back on.
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.logup).setEnabled(false);
		Thread.sleep(30);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.findViewById(R.id.logup).isEnabled());
	}
	
	@Test
	public void anUnreadableSignUpReplyGivesTheFormBack() throws Exception {
		answerAll("busy");
		open("Sara", "Karimi", "Reza");
		activity.findViewById(R.id.logup).performClick();
		// The test passes once the first field is editable again and the latest dialog is hidden,
		// that is, once the screen has handed the form back.
		waitFor(() -> activity.findViewById(R.id.edittext1).isEnabled() && !ShadowDialog.getLatestDialog().isShowing());
	}
	
	@Test
	public void spacesAndEmptyFieldsAreRefused() throws Exception {
		open("Sara", "Karimi", "Reza");
		TextView error = activity.findViewById(R.id.error_text);
		int[] fields = {R.id.edittext1, R.id.edittext2, R.id.edittext3};
		String[] errors = {"نام نباید شامل فاصله باشد", "نام خانوادگی نباید شامل فاصله باشد", "نام پدر نباید شامل فاصله باشد"};
		for (int i = 0; i < 3; i++) {
			EditText field = activity.findViewById(fields[i]);
			field.setText("a b");
			// The error shows as soon as a field holds a space, before any tap; the tap then only
			// gives the toast.
			assertEquals(errors[i], error.getText().toString());
			activity.findViewById(R.id.logup).performClick();
			assertEquals("ابتدا خطا های مشخص شده را برطرف کنید", ShadowToast.getTextOfLatestToast());
			field.setText("");
		}
		// With all three fields now empty, the tap gives a different toast, starts nothing and
		// stores no student.
		activity.findViewById(R.id.logup).performClick();
		assertEquals("همه فیلد ها را پر کنید", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(backend.student(3));
	}
	
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void privacyOpensThePolicyAndLoginReturns() throws Exception {
		open("", "", "");
		tapWhole(R.id.textview16);
		Intent privacy = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, privacy.getAction());
		assertEquals("https://app.server.example/privacy_policy", privacy.getDataString());
		tapWhole(R.id.textview8);
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
	
	/** Taps a link once it shows whole on the screen (real text sizes need the native graphics). */
	private void tapWhole(int link) {
		View view = activity.findViewById(link);
		Rect shown = new Rect();
		// getGlobalVisibleRect is true when any part shows, so the height match rejects a clipped
		// link. The last check stops an unmeasured view of height 0 from passing as 0 == 0.
		assertTrue(view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight() && view.getHeight() > 0);
		view.performClick();
	}
	
	private void open(String name, String family, String father) throws Exception {
		controller = Robolectric.buildActivity(LogupActivity.class, new Intent().putExtra("number", "09125550000")).setup();
		activity = controller.get();
		((EditText) activity.findViewById(R.id.edittext1)).setText(name);
		((EditText) activity.findViewById(R.id.edittext2)).setText(family);
		((EditText) activity.findViewById(R.id.edittext3)).setText(father);
		// Enabling does not rest on filled fields: the privacy test opens with all three empty and
		// still waits here.
		waitFor(() -> activity.findViewById(R.id.logup).isEnabled());
	}
}
