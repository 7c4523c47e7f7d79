/*
 * Drives BuyTicketActivity for student 1, who starts each test with a score of 180 on the
 * replacement backend. The slider picks a number of sessions, each priced at 50, and buying
 * deducts the price from the score.
 */
package ir.melnetor.mostafa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BuyTicketActivityTest extends AppTest {
	
	@Test
	public void buyingSessionsTakesTheirPriceFromTheScore() throws Exception {
		BuyTicketActivity activity = open("180");
		((SeekBar) activity.findViewById(R.id.seekbar1)).setProgress(3);
		assertEquals("150", ((TextView) activity.findViewById(R.id.price)).getText().toString());
		activity.findViewById(R.id.button1).performClick();
		waitFor(activity::isFinishing);
		assertEquals("3 جلسه خریداری شد", ShadowToast.getTextOfLatestToast());
		// Reopening waits for 30, which is 180 minus the 150 just spent, to show that the
		// deduction reached the backend.
		open("30");
	}
	
	@Test
	public void aSecondQuickTapBuysNothingMore() throws Exception {
		BuyTicketActivity activity = open("180");
		((SeekBar) activity.findViewById(R.id.seekbar1)).setProgress(1);
		tap(activity.findViewById(R.id.button1));
		tap(activity.findViewById(R.id.button1));
		waitFor(activity::isFinishing);
		// This gives any second purchase request time to arrive. 130 is 180 minus one session of
		// 50, so only one session was bought.
		Thread.sleep(300);
		assertEquals(130, backend.student(1).get("TotalScore"));
	}
	
	@Test
	public void buyStaysDisabledAboveTheScoreOrAtZero() throws Exception {
		BuyTicketActivity activity = open("180");
		SeekBar slider = activity.findViewById(R.id.seekbar1);
		View buy = activity.findViewById(R.id.button1);
		slider.setProgress(4);
		assertEquals("200", ((TextView) activity.findViewById(R.id.price)).getText().toString());
		// 200 is above the score of 180, so buying is disabled.
		assertFalse(buy.isEnabled());
		slider.setProgress(3);
		assertTrue(buy.isEnabled());
		slider.setProgress(0);
		assertFalse(buy.isEnabled());
	}
	
	/** Opens the screen for student 1 and waits for the score it shows. */
	private BuyTicketActivity open(String score) throws Exception {
		signIn("1.0");
		BuyTicketActivity activity = Robolectric.buildActivity(BuyTicketActivity.class).setup().get();
		TextView shown = activity.findViewById(R.id.score);
		// The score comes from a network reply, so the wait needs the view shown and the expected
		// text.
		waitFor(() -> shown.getVisibility() == View.VISIBLE && shown.getText().toString().equals(score));
		return activity;
	}
}
