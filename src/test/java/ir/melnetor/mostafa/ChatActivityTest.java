/*
 * Exercises ChatActivity, where a question sent from edittext1 adds two rows to listview1: the
 * question, then a reply. Each row is a map whose "text" is read by text. The chat is kept across
 * restarts and can be emptied from imageview3. A fixed fallback reply appears when the backend is
 * down or answers with an empty JSON object.
 */
package ir.melnetor.mostafa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest extends AppTest {
	
	@Test
	public void questionAndAnswerAreListedAndKept() throws Exception {
		ChatActivity activity = Robolectric.buildActivity(ChatActivity.class).setup().get();
		ask(activity, "نماز صبح چند رکعت است");
		assertEquals("نماز صبح چند رکعت است", text(activity, 0));
		assertTrue(text(activity, 1).contains("نماز صبح چند رکعت است"));
		ChatActivity restarted = Robolectric.buildActivity(ChatActivity.class).setup().get();
		// A fresh instance shows both rows, so the exchange was stored and reloaded.
		assertEquals(2, list(restarted).getAdapter().getCount());
		assertEquals("نماز صبح چند رکعت است", text(restarted, 0));
	}
	
	@Test
	public void emptyPendingDeletedAndUnansweredQuestions() throws Exception {
		ChatActivity activity = Robolectric.buildActivity(ChatActivity.class).setup().get();
		activity.findViewById(R.id.send).performClick();
		assertEquals(" بخش سوال خالیه", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.edittext1)).setText("سلام");
		activity.findViewById(R.id.send).performClick();
		((EditText) activity.findViewById(R.id.edittext1)).setText("سلام");
		activity.findViewById(R.id.send).performClick();
		// The second send comes while the first question is still unanswered and is refused with a
		// toast, so only two rows follow.
		assertEquals("هنوز به قبلی جواب ندادم", ShadowToast.getTextOfLatestToast());
		waitFor(() -> list(activity).getAdapter().getCount() == 2);
		activity.findViewById(R.id.imageview3).performClick();
		// Emptying the chat restarts the screen through a new intent, and the rebuilt screen's
		// list has no adapter at all.
		Intent restart = shadowOf(activity).getNextStartedActivity();
		ChatActivity emptied = Robolectric.buildActivity(ChatActivity.class, restart).setup().get();
		assertEquals(null, list(emptied).getAdapter());
		backend.stop();
		// With the backend stopped the request fails, and the fallback text becomes the reply.
		ask(emptied, "سلام");
		assertEquals("متوجه نشدم، میشه دوباره بپرسی؟\nقبلش اتصالت به اینترنت رو بررسی کن", text(emptied, 1));
		// An empty JSON reply also gets the fallback, added after the two earlier rows for four in
		// all.
		answerAll("{}");
		ask(emptied, "سلام");
		assertEquals(4, list(emptied).getAdapter().getCount());
		assertEquals("سلام", text(emptied, 2));
		assertEquals("متوجه نشدم، میشه دوباره بپرسی؟\nقبلش اتصالت به اینترنت رو بررسی کن", text(emptied, 3));
		assertEquals(View.VISIBLE, emptied.findViewById(R.id.send).getVisibility());
	}
	
	private void ask(ChatActivity activity, String question) throws Exception {
		// After emptying, the adapter is null rather than empty, so it counts as zero rows.
		int before = list(activity).getAdapter() == null ? 0 : list(activity).getAdapter().getCount();
		((EditText) activity.findViewById(R.id.edittext1)).setText(question);
		activity.findViewById(R.id.send).performClick();
		waitFor(() -> list(activity).getAdapter().getCount() == before + 2);
	}
	
	private static ListView list(ChatActivity activity) {
		return activity.findViewById(R.id.listview1);
	}
	
	@SuppressWarnings("unchecked")
	private static String text(ChatActivity activity, int position) {
		return ((HashMap<String, Object>) list(activity).getAdapter().getItem(position)).get("text").toString();
	}
}
