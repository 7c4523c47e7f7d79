/*
 * Robolectric tests of the home screen. The banner slider fills and pages on by itself, two
 * entries stay off and three open their own screens. Paging resumes both after a pause and after
 * the home fragment's view is rebuilt.
 */
package ir.melnetor.mostafa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {
	
	@Test
	public void homeShowsBannersAndLeadsToLessonsGiftAndProfile() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager slider = activity.findViewById(R.id.viewpager2);
		waitFor(() -> slider.getAdapter() != null);
		// Two pages, one per banner. The first page must also show its image, which can arrive
		// after the adapter.
		assertEquals(2, slider.getAdapter().getCount());
		waitFor(() -> ((ImageView) slider.getChildAt(0).findViewById(R.id.imageview17)).getDrawable() != null);
		assertFalse(activity.findViewById(R.id.news).isEnabled());
		assertFalse(activity.findViewById(R.id.teta).isEnabled());
		// Entries and screens pair by index: tapping entries[i] must start screens[i].
		int[] entries = {R.id.lessons, R.id.gift, R.id.profile};
		Class<?>[] screens = {LessonsActivity.class, BuyTicketActivity.class, EditInfoActivity.class};
		for (int i = 0; i < 3; i++) {
			activity.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}
	
	@Test
	public void bannersPageOnAfterAPauseAndWhenTheHomeViewIsBuiltAgain() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		FragmentManager fragments = controller.get().getSupportFragmentManager();
		waitFor(() -> slider(controller).getAdapter() != null);
		controller.pause().resume();
		// Page 1 is reached without any swipe, so the slider pages on by itself once resumed.
		waitFor(() -> slider(controller).getAdapter() != null && slider(controller).getCurrentItem() == 1);
		Fragment home = fragments.findFragmentById(R.id.home);
		// Detaching and attaching the home fragment destroys and rebuilds its view, so a new
		// slider must get its adapter and page on again.
		fragments.beginTransaction().detach(home).commitNow();
		fragments.beginTransaction().attach(home).commitNow();
		waitFor(() -> slider(controller).getAdapter() != null && slider(controller).getCurrentItem() == 1);
	}
	
	/**
	 * Looked up on each call rather than kept, since rebuilding the home view replaces the
	 * ViewPager.
	 */
	private static ViewPager slider(ActivityController<MainActivity> controller) {
		return controller.get().findViewById(R.id.viewpager2);
	}
}
