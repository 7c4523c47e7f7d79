/*
 * Plays lessons on LessonActivity, reached the way a student reaches it: MainActivity, its lessons
 * entry, then a row of LessonsActivity. Every verse track is 200 ms long, and each verse must be
 * heard through three passes, counted down in textview2, before the next one unlocks. practise and
 * listen move the main looper's clock in 20 ms steps, and current finds the verse by its black
 * text. After the last verse, a completion sheet names the lesson and the student and shows
 * today's date.
 */
package ir.melnetor.mostafa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LessonActivityTest extends AppTest {
	
	private ActivityController<LessonActivity> controller;
	private LessonActivity activity;
	
	@Before
	public void shortAudio() {
		// MediaInfo(200, 0) gives every source a 200 ms duration and no preparation delay, so
		// passes end quickly.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
	}
	
	@Test
	public void lessonIsPractisedVerseByVerseToTheCompletionSheetNamingTheStudent() throws Exception {
		// Opening MainActivity in open fetches student 1, whose stored name and father's name then
		// appear on the sheet.
		signIn("1");
		open(0);
		assertEquals("سوره کوثر", ((TextView) activity.findViewById(R.id.textview5)).getText().toString());
		assertEquals(3, ((ListView) activity.findViewById(R.id.listview1)).getAdapter().getCount());
		for (int verse = 0; verse < 3; verse++) {
			assertEquals(verse, current());
			practise();
		}
		BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
		assertTrue(sheet.isShowing());
		assertTrue(((TextView) sheet.findViewById(R.id.t2)).getText().toString().startsWith("سوره کوثر\nعلی رضایی محمد"));
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), ((TextView) sheet.findViewById(R.id.tt1)).getText().toString());
		sheet.findViewById(R.id.exit).performClick();
		assertFalse(sheet.isShowing());
		// Cycling the lifecycle must not show the sheet again or restart the count, so one dialog
		// is shown in all and the counter stays at 0.
		controller.pause().stop().start().resume();
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals("0", ((TextView) activity.findViewById(R.id.textview2)).getText().toString());
	}
	
	@Test
	public void aPassCountsWhenTheTrackEndsBeforeTheBar() throws Exception {
		open(0);
		SeekBar bar = activity.findViewById(R.id.progressbar1);
		activity.findViewById(R.id.button1).performClick();
		// Until the bar moves, listen only advances the clock. The 300 ms idle then outlasts the
		// 200 ms track, so the track ends, one pass counts and 2 is left.
		waitFor(() -> bar.getProgress() > 0 || listen(null, null));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		waitFor(() -> ((TextView) activity.findViewById(R.id.textview2)).getText().toString().equals("2"));
	}
	
	@Test
	public void arrowsMoveOnlyWithinUnlockedVersesAndBackReturnsToTheLesson() throws Exception {
		open(1);
		// The next verse is still locked, so the forward arrow stays on verse 0.
		activity.findViewById(R.id.imageview3).performClick();
		assertEquals(0, current());
		MediaPlayer first = player();
		practise();
		assertEquals(1, current());
		// Moving on releases the previous verse's player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		activity.findViewById(R.id.imageview3).performClick();
		assertEquals(1, current());
		MediaPlayer second = player();
		activity.findViewById(R.id.imageview4).performClick();
		assertEquals(0, current());
		// Going back creates a new player and releases the old one.
		waitFor(() -> player() != second);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
		activity.findViewById(R.id.imageview3).performClick();
		assertEquals(1, current());
		activity.findViewById(R.id.imageview1).performClick();
		Intent back = shadowOf(activity).getNextStartedActivity();
		assertEquals(LessonsActivity.class.getName(), back.getComponent().getClassName());
		LessonsActivity lessons = Robolectric.buildActivity(LessonsActivity.class, back).setup().get();
		// The back arrow's intent carries the lesson, so the list reopens with row 1 checked.
		assertEquals(1, ((ListView) lessons.findViewById(R.id.listview1)).getCheckedItemPosition());
	}
	
	/** Opens MainActivity, its lessons entry, and taps the lesson at index. */
	private void open(int index) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.lessons).performClick();
		LessonsActivity lessons = Robolectric.buildActivity(LessonsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = lessons.findViewById(R.id.listview1);
		assertEquals(2, list.getAdapter().getCount());
		// Taps position index the way a list user would, with no row view passed.
		list.performItemClick(null, index, index);
		Intent lesson = shadowOf(lessons).getNextStartedActivity();
		assertEquals(LessonActivity.class.getName(), lesson.getComponent().getClassName());
		// The controller is kept so the first test can pause and resume the lesson.
		controller = Robolectric.buildActivity(LessonActivity.class, lesson).setup();
		activity = controller.get();
	}
	
	/**
	 * Plays the current verse through its three passes, pressing play whenever the player stops as
	 * a listener does, while the clock runs. Ticks queued while nothing played are run first, so
	 * each wait sees one pass.
	 */
	private void practise() throws Exception {
		TextView repeats = activity.findViewById(R.id.textview2);
		View play = activity.findViewById(R.id.button1);
		Drawable.ConstantState stopped = activity.getDrawable(R.drawable.ic_play_circle_outline_black).getConstantState();
		int verse = current();
		shadowOf(Looper.getMainLooper()).idle();
		for (String left : new String[] {"2", "1"}) {
			String before = repeats.getText().toString();
			// The lambda can only end on a changed counter, because listen always returns false.
			waitFor(() -> !repeats.getText().toString().equals(before) || listen(play, stopped));
			assertEquals(left, repeats.getText().toString());
			assertEquals(verse, current());
		}
		// The third pass either unlocks the next verse or, on the last verse, opens the completion
		// sheet.
		waitFor(() -> current() != verse || ShadowDialog.getLatestDialog() != null || listen(play, stopped));
	}
	
	/**
	 * Presses play when given and the button shows the player stopped, then lets 20 ms of the
	 * player's clock pass; never ends a wait by itself.
	 */
	private static boolean listen(View play, Drawable.ConstantState stopped) {
		// A stopped player is recognised by the play icon's drawable state on the button's
		// background.
		if (play != null && play.getBackground().getConstantState() == stopped) {
			play.performClick();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		return false;
	}
	
	private MediaPlayer player() {
		// Reads the private field by its name, so renaming ayah_player breaks these tests.
		return ReflectionHelpers.getField(activity, "ayah_player");
	}
	
	/** The verse drawn black is the current one. */
	private int current() {
		ListView list = activity.findViewById(R.id.listview1);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView row = list.getAdapter().getView(i, null, list).findViewById(R.id.textview1);
			// 0xFF000000 is opaque black, and the -1 below means no row is black.
			if (row.getCurrentTextColor() == 0xFF000000) {
				return i;
			}
		}
		return -1;
	}
}
