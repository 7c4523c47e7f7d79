/*
 * Tests EditInfoActivity for student 1. open waits until the info form becomes visible, which
 * happens once the student's data has loaded from the backend. Saving a changed field writes it to
 * the backend and opens MainActivity. Saving with nothing changed marks both fields with an error,
 * and edit_number hands the loaded values to EditNumberActivity.
 */
package ir.melnetor.mostafa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditInfoActivityTest extends AppTest {
	
	private EditInfoActivity activity;
	
	@Test
	public void changedNameIsSavedOnTheBackend() throws Exception {
		open();
		assertEquals("علی رضایی", ((EditText) activity.findViewById(R.id.name)).getText().toString());
		assertEquals("محمد", ((EditText) activity.findViewById(R.id.father_name)).getText().toString());
		assertEquals("09120000001", ((TextView) activity.findViewById(R.id.number)).getText().toString());
		((EditText) activity.findViewById(R.id.name)).setText("علی رضایی نیا");
		activity.findViewById(R.id.save).performClick();
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the condition saves it in next
		// for the checks below.
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals("علی رضایی نیا", backend.student(1).get("StdName"));
		// The number is sent back unchanged along with the new name.
		assertEquals("09120000001", backend.student(1).get("StdNumber"));
	}
	
	@Test
	public void unchangedInfoIsRefusedAndEditNumberCarriesTheInfo() throws Exception {
		open();
		activity.findViewById(R.id.save).performClick();
		assertEquals("تغییرات در هیچکدام از اطلاعات یافت نشد", ((EditText) activity.findViewById(R.id.name)).getError().toString());
		assertEquals("تغییرات در هیچکدام از اطلاعات یافت نشد", ((EditText) activity.findViewById(R.id.father_name)).getError().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.info).getVisibility());
		// The refused save starts no screen.
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.findViewById(R.id.edit_number).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(EditNumberActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("علی رضایی", next.getStringExtra("StdName"));
		assertEquals("محمد", next.getStringExtra("StdFatherName"));
		assertEquals("09120000001", next.getStringExtra("StdNumber"));
	}
	
	@Test
	public void aFailedSaveGivesTheFormBackAndAFailedLoadCloses() throws Exception {
		open();
		((EditText) activity.findViewById(R.id.name)).setText("علی رضایی نیا");
		// With the backend stopped, the save fails and the form is shown again for another try.
		backend.stop();
		activity.findViewById(R.id.save).performClick();
		waitFor(() -> activity.findViewById(R.id.info).getVisibility() == View.VISIBLE);
		// A new screen opened while the backend is down cannot load the student, so it finishes
		// itself.
		EditInfoActivity closed = Robolectric.buildActivity(EditInfoActivity.class).setup().get();
		waitFor(closed::isFinishing);
	}
	
	private void open() throws Exception {
		signIn("1.0");
		activity = Robolectric.buildActivity(EditInfoActivity.class).setup().get();
		waitFor(() -> activity.findViewById(R.id.info).getVisibility() == View.VISIBLE);
	}
}
