package ir.melnetor.mostafa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {
	
	@Test
	public void homeShowsBannersAndLeadsToLessonsGiftAndProfile() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager slider = activity.findViewById(R.id.viewpager2);
		waitFor(() -> slider.getAdapter() != null);
		assertEquals(2, slider.getAdapter().getCount());
		waitFor(() -> ((ImageView) slider.getChildAt(0).findViewById(R.id.imageview17)).getDrawable() != null);
		assertFalse(activity.findViewById(R.id.news).isEnabled());
		assertFalse(activity.findViewById(R.id.teta).isEnabled());
		int[] entries = {R.id.lessons, R.id.gift, R.id.profile};
		Class<?>[] screens = {LessonsActivity.class, BuyTicketActivity.class, EditInfoActivity.class};
		for (int i = 0; i < 3; i++) {
			activity.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
