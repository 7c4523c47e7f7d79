package ir.melnetor.mostafa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTest {
	
	@Test
	public void launcherOpensWithNumberFieldAndSendButton() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText number = activity.findViewById(R.id.number);
		View send = activity.findViewById(R.id.send_code);
		assertTrue(number.isShown());
		assertTrue(send.isShown());
		assertEquals(View.GONE, activity.findViewById(R.id.all_code).getVisibility());
	}
}
