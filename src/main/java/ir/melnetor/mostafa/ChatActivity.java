/*
 * Runs a chat screen that sends typed questions to a remote endpoint and shows each question with
 * its reply in a list. The conversation lives in list_got as alternating question and answer maps,
 * and each map's "answered" flag tells the adapter which bubble to draw. After every reply or
 * failure the whole list is saved as JSON under the "list" key of the "GPTlist" preferences, and
 * initializeLogic reloads it on start. Header buttons either clear that saved history and restart
 * the screen, or play the entry animations in reverse and switch to MainActivity 100 ms later on a
 * timer.
 */
package ir.melnetor.mostafa;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One send is in flight at a time: the send click sets loading and stores the text in question,
 * and the request listener clears loading once it has appended the question and reply pair.
 */
public class ChatActivity extends AppCompatActivity {
	
	/**
	 * Runs the delayed switch to MainActivity on a background thread; onDestroy cancels it.
	 */
	private Timer _timer = new Timer();
	
	private LinearLayout bg;
	private LinearLayout linear4;
	private LinearLayout linear1;
	private ImageView imageview2;
	private LinearLayout linear7;
	private ImageView imageview3;
	private TextView textview1;
	private ScrollView vscroll2;
	private LinearLayout linear11;
	private LinearLayout linear3;
	private LinearLayout start;
	private ImageView imageview5;
	private TextView textview3;
	private TextView textview4;
	private ListView listview1;
	private EditText edittext1;
	private LinearLayout linear9;
	private LinearLayout linear8;
	private LinearLayout deep;
	private LinearLayout linear10;
	private LottieAnimationView lottie1;
	private ImageView send;
	private ImageView imageview4;
	private TextView textview2;
	
	/**
	 * Issues the GET for each question; its results arrive in _post_request_listener.
	 */
	private RequestNetwork post;
	/**
	 * Holds the saved conversation as a JSON array string under the "list" key; an empty or absent
	 * value means a fresh chat.
	 */
	private SharedPreferences list;
	
	private TimerTask t1;
	
	/**
	 * A new map is made for each entry so that every list element is a distinct object.
	 */
	private HashMap<String, Object> get_map = new HashMap<>();
	/**
	 * Set when a request starts and cleared only by the response or error path, so further send
	 * taps just show a message meanwhile.
	 */
	private boolean loading = false;
	private String answer_text = "";
	private boolean remover = false;
	private String fontName = "";
	private String typeace = "";
	/**
	 * Toggled by the deep button; it changes the button's colours and the send branch taken.
	 */
	private boolean is_deep = false;
	/**
	 * Keeps the sent text, because the input box is cleared before the reply comes back.
	 */
	private String question = "";
	private HashMap<String, Object> reply = new HashMap<>();
	private HashMap<String, Object> get_map2 = new HashMap<>();
	/**
	 * Stays even in size, holding question then answer pairs; the adapter reads it directly.
	 */
	private ArrayList<HashMap<String, Object>> list_got = new ArrayList<>();
	
	/**
	 * Created at the end of initialize; a send can only happen after that, so the listener is set
	 * before first use.
	 */
	private RequestNetwork.RequestListener _post_request_listener;
	private Intent go = new Intent();
	private ObjectAnimator scroll = new ObjectAnimator();
	private ObjectAnimator open = new ObjectAnimator();
	private ObjectAnimator openup = new ObjectAnimator();
	private ObjectAnimator openupR = new ObjectAnimator();
	private ObjectAnimator openupL = new ObjectAnimator();
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.chat);
		// Views and preferences must be bound before initializeLogic reads them.
		initialize(_savedInstanceState);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		bg = findViewById(R.id.bg);
		
		linear4 = findViewById(R.id.linear4);
		
		linear1 = findViewById(R.id.linear1);
		
		imageview2 = findViewById(R.id.imageview2);
		
		linear7 = findViewById(R.id.linear7);
		
		imageview3 = findViewById(R.id.imageview3);
		
		textview1 = findViewById(R.id.textview1);
		
		vscroll2 = findViewById(R.id.vscroll2);
		
		linear11 = findViewById(R.id.linear11);
		
		linear3 = findViewById(R.id.linear3);
		
		start = findViewById(R.id.start);
		
		imageview5 = findViewById(R.id.imageview5);
		
		textview3 = findViewById(R.id.textview3);
		
		textview4 = findViewById(R.id.textview4);
		
		listview1 = findViewById(R.id.listview1);
		
		edittext1 = findViewById(R.id.edittext1);
		
		linear9 = findViewById(R.id.linear9);
		
		linear8 = findViewById(R.id.linear8);
		
		deep = findViewById(R.id.deep);
		
		linear10 = findViewById(R.id.linear10);
		
		lottie1 = findViewById(R.id.lottie1);
		
		send = findViewById(R.id.send);
		
		imageview4 = findViewById(R.id.imageview4);
		
		textview2 = findViewById(R.id.textview2);
		
		// Its callbacks reach _post_request_listener, which updates views directly.
		post = new RequestNetwork(this);
		
		list = getSharedPreferences("GPTlist", Context.MODE_PRIVATE);
		
		// Plays the reverse of the entry animations, then leaves for MainActivity after 100 ms,
		// before the 500 ms animations finish.
		imageview2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Fades whichever view is visible: the send button on a fresh chat, otherwise the
				// message list.
				if (list.getString("list", "").equals("")) {
					scroll.setTarget(send);
					scroll.setPropertyName("alpha");
					scroll.setFloatValues(1, 0);
					scroll.setDuration(500);
					scroll.setInterpolator(new DecelerateInterpolator());
					scroll.start();
				}
				else {
					scroll.setTarget(listview1);
					scroll.setPropertyName("alpha");
					scroll.setFloatValues(1, 0);
					scroll.setDuration(500);
					scroll.setInterpolator(new DecelerateInterpolator());
					scroll.start();
				}
				open.setTarget(linear3);
				open.setPropertyName("translationY");
				open.setFloatValues(0, 200);
				open.setDuration(500);
				open.setInterpolator(new DecelerateInterpolator());
				open.start();
				openup.setTarget(linear7);
				openup.setPropertyName("translationY");
				openup.setFloatValues(0, -80);
				openup.setDuration(500);
				openup.setInterpolator(new DecelerateInterpolator());
				openup.start();
				openupR.setTarget(imageview3);
				openupR.setPropertyName("translationX");
				openupR.setFloatValues(0, 70);
				openupR.setDuration(500);
				openupR.setInterpolator(new DecelerateInterpolator());
				openupR.start();
				openupL.setTarget(imageview2);
				openupL.setPropertyName("translationX");
				openupL.setFloatValues(0, -70);
				openupL.setDuration(500);
				openupL.setInterpolator(new DecelerateInterpolator());
				openupL.start();
				// The timer thread can't touch views, so the switch is posted back to the UI
				// thread.
				t1 = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								go.setClass(getApplicationContext(), MainActivity.class);
								startActivity(go);
								_fade_translate();
								finish();
							}
						});
					}
				};
				_timer.schedule(t1, 100);
			}
		});
		
		imageview3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// commit writes synchronously, so the restarted screen below reads an empty
				// history and opens as a fresh chat.
				list.edit().remove("list").commit();
				go.setClass(getApplicationContext(), ChatActivity.class);
				startActivity(go);
				SketchwareUtil.showMessage(getApplicationContext(), "گفتگو حذف شد");
				_fade_translate();
				finish();
			}
		});
		
		deep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Flips the mode and restyles the label, icon tint and pill background to match:
				// black on light grey when off, blue on pale blue when on.
				if (is_deep) {
					is_deep = false;
					textview2.setTextColor(0xFF000000);
					_Add("#000000", imageview4);
					// The anonymous subclass only lets the drawable be set up inline; a radius of
					// 100 px with the view's height keeps the ends round.
					deep.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a); setColor(b); return this; } }.getIns(100, 0xFFF5F5F5));
				}
				else {
					is_deep = true;
					textview2.setTextColor(0xFF426EFE);
					_Add("#426EFE", imageview4);
					deep.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a); setColor(b); return this; } }.getIns(100, 0xFFEDF3FE));
				}
			}
		});
		
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Checks run in order: a request in flight, then empty input; each case only shows
				// a message.
				if (!loading) {
					if (!edittext1.getText().toString().equals("")) {
						// Both branches carry out the same steps, so the mode does not alter the
						// request that is sent.
						if (is_deep) {
							question = edittext1.getText().toString();
							// Refreshes the list from list_got; the new question is not added
							// until the listener runs.
							listview1.setAdapter(new Listview1Adapter(list_got));
							((BaseAdapter)listview1.getAdapter()).notifyDataSetChanged();
							// Spaces become hyphens before encoding, so "how are you" is sent as
							// "how-are-you"; the reply goes to _post_request_listener.
							post.startRequestNetwork("GET", "https://api.example/Web/deepTETA.php?text=".concat(Uri.encode(edittext1.getText().toString().replace(" ", "-"))), "", _post_request_listener);
							edittext1.setText("");
							// Scrolls to the last stored entry, as the list has not grown yet.
							listview1.smoothScrollToPosition(list_got.size() - 1);
							// Swaps the send button for the loading animation until a reply or
							// failure arrives.
							send.setVisibility(View.GONE);
							lottie1.setVisibility(View.VISIBLE);
							linear11.setVisibility(View.VISIBLE);
							vscroll2.setVisibility(View.GONE);
							// Cleared only inside _post_request_listener.
							loading = true;
						}
						else {
							question = edittext1.getText().toString();
							listview1.setAdapter(new Listview1Adapter(list_got));
							((BaseAdapter)listview1.getAdapter()).notifyDataSetChanged();
							post.startRequestNetwork("GET", "https://api.example/Web/deepTETA.php?text=".concat(Uri.encode(edittext1.getText().toString().replace(" ", "-"))), "", _post_request_listener);
							edittext1.setText("");
							listview1.smoothScrollToPosition(list_got.size() - 1);
							send.setVisibility(View.GONE);
							lottie1.setVisibility(View.VISIBLE);
							linear11.setVisibility(View.VISIBLE);
							vscroll2.setVisibility(View.GONE);
							loading = true;
						}
					}
					else {
						SketchwareUtil.showMessage(getApplicationContext(), " بخش سوال خالیه");
					}
				}
				else {
					SketchwareUtil.showMessage(getApplicationContext(), "هنوز به قبلی جواب ندادم");
				}
			}
		});
		
		// Both callbacks append the question and one answer entry, rebuild the list, restore the
		// send button, clear loading and save the history.
		_post_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				final String _response = _param2;
				try {
					// Expects a JSON object whose "data" member is the answer; a parse failure or
					// missing "data" throws into the catch.
					reply = new Gson().fromJson(_response, new TypeToken<HashMap<String, Object>>(){}.getType());
					get_map = new HashMap<>();
					get_map.put("text", question);
					get_map.put("answered", "f");
					// The question is stored only now, so a question is always followed by an
					// answer entry.
					list_got.add(get_map);
					get_map2 = new HashMap<>();
					// toString turns the parsed value into text whatever its JSON type.
					get_map2.put("text", reply.get("data").toString());
					get_map2.put("answered", "t");
					list_got.add(get_map2);
					// A new adapter over the same list redraws every row from list_got.
					listview1.setAdapter(new Listview1Adapter(list_got));
					((BaseAdapter)listview1.getAdapter()).notifyDataSetChanged();
					listview1.smoothScrollToPosition(list_got.size() - 1);
					lottie1.setVisibility(View.GONE);
					vscroll2.setVisibility(View.GONE);
					linear11.setVisibility(View.VISIBLE);
					send.setVisibility(View.VISIBLE);
					loading = false;
					// Saving the whole list each time means the stored history always ends with a
					// complete pair.
					list.edit().putString("list", new Gson().toJson(list_got)).commit();
				} catch (Exception e) {
					// A reply that can't be read ends like a failed request. A question added
					// without its reply is dropped first, since that path adds it again.
					if (list_got.size() % 2 == 1) {
						// With 4 entries stored, the question makes 5 and a missing "data" throws;
						// 5 is odd, so it is removed back to 4, and the error path then adds two
						// to reach 6.
						list_got.remove(list_got.size() - 1);
					}
					// Calls this listener's own error method, which adds the question with a fixed
					// retry message.
					onErrorResponse(_param1, _param2);
				}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				try {
					// Same steps as a good reply, with a fixed message in place of the server's
					// answer.
					get_map = new HashMap<>();
					get_map.put("text", question);
					get_map.put("answered", "f");
					list_got.add(get_map);
					get_map2 = new HashMap<>();
					get_map2.put("text", "متوجه نشدم، میشه دوباره بپرسی؟\n"+"قبلش اتصالت به اینترنت رو بررسی کن");
					get_map2.put("answered", "t");
					list_got.add(get_map2);
					listview1.setAdapter(new Listview1Adapter(list_got));
					((BaseAdapter)listview1.getAdapter()).notifyDataSetChanged();
					lottie1.setVisibility(View.GONE);
					vscroll2.setVisibility(View.GONE);
					linear11.setVisibility(View.VISIBLE);
					send.setVisibility(View.VISIBLE);
					listview1.smoothScrollToPosition(list_got.size() - 1);
					loading = false;
					// The failure pair is saved too, so it appears again after a restart.
					list.edit().putString("list", new Gson().toJson(list_got)).commit();
				} catch (Exception e) {
					
				}
			}
		};
	}
	
	private void initializeLogic() {
		// An empty string means no saved chat: the intro scroll view is shown instead of the list,
		// and the send button fades in.
		if (list.getString("list", "").equals("")) {
			linear11.setVisibility(View.GONE);
			vscroll2.setVisibility(View.VISIBLE);
			scroll.setTarget(send);
			scroll.setPropertyName("alpha");
			scroll.setFloatValues(0, 1);
			scroll.setDuration(500);
			scroll.setInterpolator(new DecelerateInterpolator());
			scroll.start();
		}
		else {
			// Rebuilds the pairs written by the listener from their JSON array form.
			list_got = new Gson().fromJson(list.getString("list", ""), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
			listview1.setAdapter(new Listview1Adapter(list_got));
			((BaseAdapter)listview1.getAdapter()).notifyDataSetChanged();
			// Opens at the newest message.
			listview1.smoothScrollToPosition(list_got.size() - 1);
			linear11.setVisibility(View.VISIBLE);
			vscroll2.setVisibility(View.GONE);
			scroll.setTarget(listview1);
			scroll.setPropertyName("alpha");
			scroll.setFloatValues(0, 1);
			scroll.setDuration(500);
			scroll.setInterpolator(new DecelerateInterpolator());
			scroll.start();
		}
		// The loading animation is shown only while a request is pending.
		lottie1.setVisibility(View.GONE);
		// Applies "fonts/font_1.ttf" to every text view in the window; see _changeActivityFont.
		_changeActivityFont("font_1");
		_view_shadow(linear4, 66, "#ff63f8");
		_view_shadow(linear3, 66, "#EC407A");
		// White rounded panel, with radius 51 on the top corners only and a stroke width of 0.
		_UI_GradientLR(linear3, "#FFFFFF", "#FFFFFF", 51, 51, 0, 0, 0, "#000000", 0, "#FFFFFF");
		_UI_GradientLR(deep, "#F5F5F5", "#F5F5F5", 51, 51, 51, 51, 0, "#9E9E9E", 0, "#FFFFFF");
		// Round pink background for the send button.
		send.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a); setColor(b); return this; } }.getIns(100, 0xFFFF63F8));
		_Add("#000000", imageview4);
		// Entry animations: the input panel rises from 200 px below, the header drops from 80 px
		// above, and the side icons slide in from 70 px. The exit paths play these values in
		// reverse.
		open.setTarget(linear3);
		open.setPropertyName("translationY");
		open.setFloatValues(200, 0);
		open.setDuration(500);
		open.setInterpolator(new DecelerateInterpolator());
		open.start();
		openup.setTarget(linear7);
		openup.setPropertyName("translationY");
		openup.setFloatValues(-80, 0);
		openup.setDuration(500);
		openup.setInterpolator(new DecelerateInterpolator());
		openup.start();
		openupR.setTarget(imageview3);
		openupR.setPropertyName("translationX");
		openupR.setFloatValues(70, 0);
		openupR.setDuration(500);
		openupR.setInterpolator(new DecelerateInterpolator());
		openupR.start();
		openupL.setTarget(imageview2);
		openupL.setPropertyName("translationX");
		openupL.setFloatValues(-70, 0);
		openupL.setDuration(500);
		openupL.setInterpolator(new DecelerateInterpolator());
		openupL.start();
	}
	
	@Override
	public void onBackPressed() {
		// Instead of the default back action, runs the same exit sequence as the back icon.
		if (list.getString("list", "").equals("")) {
			scroll.setTarget(send);
			scroll.setPropertyName("alpha");
			scroll.setFloatValues(1, 0);
			scroll.setDuration(500);
			scroll.setInterpolator(new DecelerateInterpolator());
			scroll.start();
		}
		else {
			scroll.setTarget(listview1);
			scroll.setPropertyName("alpha");
			scroll.setFloatValues(1, 0);
			scroll.setDuration(500);
			scroll.setInterpolator(new DecelerateInterpolator());
			scroll.start();
		}
		open.setTarget(linear3);
		open.setPropertyName("translationY");
		open.setFloatValues(0, 200);
		open.setDuration(500);
		open.setInterpolator(new DecelerateInterpolator());
		open.start();
		openup.setTarget(linear7);
		openup.setPropertyName("translationY");
		openup.setFloatValues(0, -80);
		openup.setDuration(500);
		openup.setInterpolator(new DecelerateInterpolator());
		openup.start();
		openupR.setTarget(imageview3);
		openupR.setPropertyName("translationX");
		openupR.setFloatValues(0, 70);
		openupR.setDuration(500);
		openupR.setInterpolator(new DecelerateInterpolator());
		openupR.start();
		openupL.setTarget(imageview2);
		openupL.setPropertyName("translationX");
		openupL.setFloatValues(0, -70);
		openupL.setDuration(500);
		openupL.setInterpolator(new DecelerateInterpolator());
		openupL.start();
		t1 = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						go.setClass(getApplicationContext(), MainActivity.class);
						startActivity(go);
						_fade_translate();
						finish();
					}
				});
			}
		};
		// The switch waits 100 ms; if the activity is destroyed first, cancelling the timer stops
		// it.
		_timer.schedule(t1, 100);
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels any pending switch so it doesn't start MainActivity after this screen is gone.
		_timer.cancel();
	}
	
	public void _fade_translate() {
		// Must follow startActivity or finish to replace the default transition with a cross-fade.
		overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
	}
	
	
	/**
	 * Sets a top-left to bottom-right gradient from _top to _bottom, with stroke width _stroke in
	 * color _stroke_color and ripple color _ripple. Corner arguments are taken as top-left,
	 * top-right, bottom-left, bottom-right.
	 */
	public void _UI_GradientLR(final View _view, final String _top, final String _bottom, final double _corner_top_left, final double _corner_top_right, final double _corner_bottom_left, final double _corner_bottom_right, final double _stroke, final String _stroke_color, final double _elevation, final String _ripple) {
		// The two colours run diagonally from top-left to bottom-right.
		GradientDrawable gd = new GradientDrawable();
		gd.setColors(new int[] {Color.parseColor(_top), Color.parseColor(_bottom)});
		gd.setOrientation(GradientDrawable.Orientation.TL_BR);
		// A width of 0 draws no border; the colour is still parsed.
		gd.setStroke((int) _stroke, Color.parseColor(_stroke_color));
		// corner order: top-left, top-right, bottom-right, bottom-left
		// For example, (30, 30, 30, 5) rounds three corners by 30 and the bottom-right by 5.
		// Each corner takes an x and a y radius, so every value appears twice.
		gd.setCornerRadii(new float[]{(float)_corner_top_left,(float)_corner_top_left,(float)_corner_top_right,(float)_corner_top_right,(float)_corner_bottom_right,(float)_corner_bottom_right,(float)_corner_bottom_left,(float)_corner_bottom_left});
		
		// One empty state set matches every state, so the ripple always has this colour.
		ColorStateList cslist = new ColorStateList(
			new int[][]{
				new int[]{}
			},
			new int[] {(Color.parseColor(_ripple))}
		);
		// With no mask, the ripple is bounded by the gradient shape; _elevation is not applied.
		RippleDrawable ripdra = new RippleDrawable(cslist, gd, null);
		_view.setBackground(ripdra);
	}
	
	
	/**
	 * Hides both scroll bars of the view.
	 */
	public void _removeScrollBar(final View _view) {
		_view.setVerticalScrollBarEnabled(false);
		_view.setHorizontalScrollBarEnabled(false);
	}
	
	
	/**
	 * Below API 21 the view is left as is.
	 */
	public void _view_shadow(final View _view, final double _elevation, final String _color) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			_view.setElevation((float) _elevation);
			_view.setOutlineProvider(new ViewOutlineProvider() {
				@Override
				public void getOutline(View view, Outline outline) {
					// The outline reaches 10 px above the view, so the shadow begins slightly
					// above its top edge.
					outline.setRect(0, -10, view.getWidth(), view.getHeight());
				}
			});
			// Only the shadow uses this outline; the view's content is not clipped to it.
			_view.setClipToOutline(false);
			// Shadow colours exist from API 28 only.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
				_view.setOutlineSpotShadowColor(Color.parseColor(_color));
				_view.setOutlineAmbientShadowColor(Color.parseColor(_color));
			}
		}
	}
	
	
	public void _changeActivityFont(final String _fontname) {
		// "font_1" becomes "fonts/font_1.ttf"; the path goes in a field because overrideFonts
		// reads it on every recursive call.
		fontName = "fonts/".concat(_fontname.concat(".ttf"));
		overrideFonts(this,getWindow().getDecorView()); 
	}
	private void overrideFonts(final Context _context, final View _v) {
		// Loads the typeface before any recursion, so a missing asset throws here at the root and
		// shows one message.
		try { Typeface typeFace = Typeface.createFromAsset(getAssets(), fontName);
			// Containers pass the call to each child, so the whole view tree under the decor view
			// is reached.
			if (_v instanceof android.view.ViewGroup) {
				ViewGroup vg = (ViewGroup) _v;
				for (int i = 0; i < vg.getChildCount(); i++)
				{ View child = vg.getChildAt(i);
					overrideFonts(_context, child); }
			}
			else if (_v instanceof TextView ) { ((TextView) _v).setTypeface(typeFace); }
			else if (_v instanceof EditText ) { ((EditText) _v).setTypeface(typeFace); }
			else if (_v instanceof Button ) { ((Button) _v).setTypeface(typeFace); }}
		catch (Exception e) { SketchwareUtil.showMessage(getApplicationContext(), "Error Loading Font"); }
	}
	
	
	public void _Add(final String _color, final ImageView _img) {
		// SRC_IN keeps the icon's shape and replaces its colours with the given one.
		_img.getDrawable().setColorFilter(Color.parseColor(_color), PorterDuff.Mode.SRC_IN);
	}
	
	
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	@Deprecated
	public int getLocationX(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[0];
	}
	
	@Deprecated
	public int getLocationY(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[1];
	}
	
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		// Both ends are included: (3, 5) gives nextInt(3) + 3, which is 3, 4 or 5.
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		// The sparse array can hold positions whose value is false, so only true entries are
		// returned, as doubles.
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input){
		// Converts dp to pixels with the screen density: 10 dp at density 2.0 gives 20.0.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	@Deprecated
	public int getDisplayWidthPixels(){
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels(){
		return getResources().getDisplayMetrics().heightPixels;
	}
	
	/**
	 * Shows list_got rows as question or answer bubbles chosen by each entry's "answered" flag.
	 */
	public class Listview1Adapter extends BaseAdapter {
		
		/**
		 * Refers to the list it was given rather than a copy, so later additions appear on the
		 * next notifyDataSetChanged.
		 */
		ArrayList<HashMap<String, Object>> _data;
		
		public Listview1Adapter(ArrayList<HashMap<String, Object>> _arr) {
			_data = _arr;
		}
		
		@Override
		public int getCount() {
			return _data.size();
		}
		
		@Override
		public HashMap<String, Object> getItem(int _index) {
			return _data.get(_index);
		}
		
		@Override
		public long getItemId(int _index) {
			return _index;
		}
		
		@Override
		public View getView(final int _position, View _v, ViewGroup _container) {
			LayoutInflater _inflater = getLayoutInflater();
			View _view = _v;
			// Reuses a recycled row when one is passed, inflating only when there is none.
			if (_view == null) {
				_view = _inflater.inflate(R.layout.massage, null);
			}
			
			final LinearLayout question = _view.findViewById(R.id.question);
			final LinearLayout answer = _view.findViewById(R.id.answer);
			final LinearLayout date_l = _view.findViewById(R.id.date_l);
			final LinearLayout question_l = _view.findViewById(R.id.question_l);
			final TextView ask_text = _view.findViewById(R.id.ask_text);
			final ImageView imageview1 = _view.findViewById(R.id.imageview1);
			final LinearLayout answer_l = _view.findViewById(R.id.answer_l);
			final TextView answer_t = _view.findViewById(R.id.answer_t);
			final TextView date = _view.findViewById(R.id.date);
			final LinearLayout linear2 = _view.findViewById(R.id.linear2);
			
			// "t" marks a reply and any other value a question; both branches set every visibility
			// so a recycled row loses its old layout.
			if (_data.get(_position).get("answered").toString().equals("t")) {
				answer.setVisibility(View.VISIBLE);
				// The date row is hidden in both cases.
				date_l.setVisibility(View.GONE);
				question.setVisibility(View.GONE);
				answer_t.setText(_data.get(_position).get("text").toString());
			}
			else {
				answer.setVisibility(View.GONE);
				date_l.setVisibility(View.GONE);
				question.setVisibility(View.VISIBLE);
				ask_text.setText(_data.get(_position).get("text").toString());
				// The question bubble is light grey and round except for its bottom-right corner,
				// with radius 5.
				_UI_GradientLR(question_l, "#FAFAFA", "#FAFAFA", 30, 30, 30, 5, 0, "#ffc107", 0, "#ffffff");
			}
			
			return _view;
		}
	}
}
