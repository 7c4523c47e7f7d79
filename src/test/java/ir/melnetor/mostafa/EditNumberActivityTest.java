/*
 * Tests EditNumberActivity, opened with the student's name, father's name and current number as
 * extras, as EditInfoActivity opens it. send types ten digits and asks for a code, and the screen
 * adds a leading 0, so 9125555555 is checked as 09125555555. A verified new number is stored on
 * the backend and leads to MainActivity.
 */
package ir.melnetor.mostafa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditNumberActivityTest extends AppTest {
	
	private EditNumberActivity activity;
	
	@Test
	public void newNumberIsVerifiedAndStored() throws Exception {
		open();
		send("9125555555");
		waitFor(() -> activity.findViewById(R.id.all_code).getVisibility() == View.VISIBLE);
		typeCode(activity, backend.lastCode("09125555555"));
		activity.findViewById(R.id.login).performClick();
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals("09125555555", backend.student(1).get("StdNumber"));
		assertEquals("علی رضایی", backend.student(1).get("StdName"));
	}
	
	@Test
	public void oldOrTakenNumberAndWrongCodeAreRefused() throws Exception {
		open();
		send("9120000001");
		assertEquals("نمیتوانید از شماره قبلی استفاده کنید.", ShadowToast.getTextOfLatestToast());
		// The current number is refused before any request, so no code exists and no wait is
		// needed.
		assertNull(backend.lastCode("09120000001"));
		send("9120000002");
		// A number already held by another student is refused only after the backend replies.
		waitFor(() -> "شماره در سیستم موجود است.".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(backend.lastCode("09120000002"));
		send("9125555555");
		waitFor(() -> activity.findViewById(R.id.all_code).getVisibility() == View.VISIBLE);
		String code = backend.lastCode("09125555555");
		// Taking whichever of 000000 and 111111 differs from the sent code makes the entry surely
		// wrong.
		typeCode(activity, code.equals("000000") ? "111111" : "000000");
		activity.findViewById(R.id.login).performClick();
		waitFor(() -> activity.findViewById(R.id.textview6).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.all_code).getVisibility());
		// The wrong code leaves the stored number as it was.
		assertEquals("09120000001", backend.student(1).get("StdNumber"));
	}
	
	private void open() {
		signIn("1.0");
		Intent intent = new Intent().putExtra("StdName", "علی رضایی").putExtra("StdFatherName", "محمد").putExtra("StdNumber", "09120000001");
		activity = Robolectric.buildActivity(EditNumberActivity.class, intent).setup().get();
	}
	
	private void send(String digits) {
		((EditText) activity.findViewById(R.id.number)).setText(digits);
		activity.findViewById(R.id.send_code).performClick();
	}
}
