/*
 * Tests LoginActivity against the replacement backend. A valid number enables send_code, sending
 * shows the six code boxes, and logging in with the code the backend generated leads on. A known
 * number stores the student id under auth_/"auth" and opens MainActivity, while an unknown one
 * opens LogupActivity with the number. sendCode waits for the code boxes, and started waits for
 * the next activity intent.
 */
package ir.melnetor.mostafa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTest {
	
	private LoginActivity activity;
	
	@Test
	public void launcherOpensWithNumberFieldAndSendButton() {
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(activity.findViewById(R.id.number).isShown());
		assertTrue(activity.findViewById(R.id.send_code).isShown());
		// The code boxes stay hidden until a code has been sent.
		assertEquals(View.GONE, activity.findViewById(R.id.all_code).getVisibility());
	}
	
	@Test
	public void knownNumberLogsInWithTheSentCode() throws Exception {
		sendCode("9120000001");
		typeCode(activity, backend.lastCode("09120000001"));
		activity.findViewById(R.id.login).performClick();
		Intent next = started();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The id is stored as 1.0, the same text the other tests' signIn stores.
		assertEquals("1.0", activity.getSharedPreferences("auth_", Context.MODE_PRIVATE).getString("auth", ""));
	}
	
	@Test
	public void unknownNumberLeadsToSignUpAndWrongCodeCanBeRetried() throws Exception {
		sendCode("9129999999");
		String code = backend.lastCode("09129999999");
		// Taking whichever of 000000 and 111111 differs from the sent code makes the first try
		// surely wrong.
		typeCode(activity, code.equals("000000") ? "111111" : "000000");
		activity.findViewById(R.id.login).performClick();
		// textview6 appears on a rejected code while the boxes stay shown, so the right code can
		// be typed again.
		waitFor(() -> activity.findViewById(R.id.textview6).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.all_code).getVisibility());
		typeCode(activity, code);
		activity.findViewById(R.id.login).performClick();
		Intent next = started();
		assertEquals(LogupActivity.class.getName(), next.getComponent().getClassName());
		// The number reaches sign-up with its leading 0 added.
		assertEquals("09129999999", next.getStringExtra("number"));
	}
	
	@Test
	public void anUnreadableSendReplyLetsTheNumberBeSentAgain() throws Exception {
		// Every request gets the non-JSON body busy in place of the backend's reply.
		answerAll("busy");
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.number)).setText("9120000001");
		activity.findViewById(R.id.send_code).performClick();
		// Send enabled again, with the sending indicator hidden and the number still editable, is
		// what lets the number be retried.
		waitFor(() -> activity.findViewById(R.id.send_code).isEnabled());
		assertEquals(View.GONE, activity.findViewById(R.id.sending).getVisibility());
		assertTrue(activity.findViewById(R.id.number).isEnabled());
	}
	
	@Test
	public void emptyOrShortNumberKeepsSendDisabled() {
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText number = activity.findViewById(R.id.number);
		TextView error = activity.findViewById(R.id.error_text);
		// Nine digits are too short and show one error text, while an empty field shows another.
		number.setText("912000000");
		assertEquals("شماره نامعتبر", error.getText().toString());
		assertFalse(activity.findViewById(R.id.send_code).isEnabled());
		number.setText("");
		assertEquals("شماره خود را وارد کنید", error.getText().toString());
		assertFalse(activity.findViewById(R.id.send_code).isEnabled());
	}
	
	private void sendCode(String digits) throws Exception {
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.number)).setText(digits);
		activity.findViewById(R.id.send_code).performClick();
		waitFor(() -> activity.findViewById(R.id.all_code).getVisibility() == View.VISIBLE);
	}
	
	private Intent started() throws Exception {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the intent is caught inside the
		// condition.
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}
}
