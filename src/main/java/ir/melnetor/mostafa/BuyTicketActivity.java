/*
 * Lets a student spend score on sans: a seekbar picks a count at 50 each, and a button posts the
 * purchase. On start it reads the student id stored under "auth" in the "auth_" preferences and
 * posts it to fetch the total score. Each successful score reply shows the score and sends the
 * same request again, and each failure retries while showing a loading animation. The seekbar
 * listener compares the displayed score text with the computed price to decide whether buying is
 * allowed, so that text is state shared by both flows. A purchase reply of any kind shows a
 * message and finishes the activity.
 */
package ir.melnetor.mostafa;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class BuyTicketActivity extends AppCompatActivity {
	
	/**
	 * Asset path built by _changeActivityFont and read by overrideFonts, so it must be set before
	 * the view walk starts.
	 */
	private String fontName = "";
	private String typeace = "";
	/**
	 * The info_ maps serve the score fetch and the buy_ maps serve the purchase; each request map
	 * is cleared and refilled before every send.
	 */
	private HashMap<String, Object> info_prams = new HashMap<>();
	private HashMap<String, Object> info_results = new HashMap<>();
	private HashMap<String, Object> buy_prams = new HashMap<>();
	private HashMap<String, Object> buy_results = new HashMap<>();
	
	private LinearLayout linear1;
	private LinearLayout linear2;
	private ImageView imageview6;
	private LinearLayout head;
	private ImageView imageview2;
	private LinearLayout linear6;
	private LinearLayout linear7;
	private LinearLayout score_box;
	private LinearLayout linear10;
	private TextView textview1;
	private LinearLayout linear4;
	private TextView score;
	private LottieAnimationView coin_load;
	private ImageView imageview5;
	private TextView sans_count;
	private SeekBar seekbar1;
	private CardView cardview1;
	private TextView textview4;
	private TextView price;
	private LinearLayout button1;
	private TextView textview5;
	private LottieAnimationView lottie1;
	
	private RequestNetwork getScore;
	/**
	 * Preferences holding the student id as a string under key "auth", used by both requests.
	 */
	private SharedPreferences auth_;
	private RequestNetwork buy;
	private RequestNetwork.RequestListener _getScore_request_listener;
	private RequestNetwork.RequestListener _buy_request_listener;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.buy_ticket);
		initialize(_savedInstanceState);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		linear1 = findViewById(R.id.linear1);
		linear2 = findViewById(R.id.linear2);
		imageview6 = findViewById(R.id.imageview6);
		head = findViewById(R.id.head);
		imageview2 = findViewById(R.id.imageview2);
		linear6 = findViewById(R.id.linear6);
		linear7 = findViewById(R.id.linear7);
		score_box = findViewById(R.id.score_box);
		linear10 = findViewById(R.id.linear10);
		textview1 = findViewById(R.id.textview1);
		linear4 = findViewById(R.id.linear4);
		score = findViewById(R.id.score);
		coin_load = findViewById(R.id.coin_load);
		imageview5 = findViewById(R.id.imageview5);
		sans_count = findViewById(R.id.sans_count);
		seekbar1 = findViewById(R.id.seekbar1);
		cardview1 = findViewById(R.id.cardview1);
		textview4 = findViewById(R.id.textview4);
		price = findViewById(R.id.price);
		button1 = findViewById(R.id.button1);
		textview5 = findViewById(R.id.textview5);
		lottie1 = findViewById(R.id.lottie1);
		getScore = new RequestNetwork(this);
		auth_ = getSharedPreferences("auth_", Activity.MODE_PRIVATE);
		buy = new RequestNetwork(this);
		
		imageview6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				finish();
			}
		});
		
		seekbar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar _param1, int _param2, boolean _param3) {
				final int _progressValue = _param2;
				{
					// Each step costs 50, so progress 3 gives price 150 and count 3.
					price.setText(String.valueOf(_progressValue * 50));
					sans_count.setText(String.valueOf(_progressValue));
					// Both numbers are read back from the TextViews. With score 120 and price 150,
					// the button is disabled and the price turns red.
					if (Double.parseDouble(score.getText().toString()) < Double.parseDouble(price.getText().toString())) {
						button1.setEnabled(false);
						cardview1.setAlpha((float)0.5d);
						price.setTextColor(0xffb71c1c);
						textview4.setTextColor(0xffb71c1c);
					}
					else {
						// A zero count is affordable but still cannot be bought; it keeps black
						// text, unlike the unaffordable case.
						if (Double.parseDouble(price.getText().toString()) == 0) {
							button1.setEnabled(false);
							cardview1.setAlpha((float)0.5d);
							price.setTextColor(0xff000000);
							textview4.setTextColor(0xff000000);
						}
						else {
							button1.setEnabled(true);
							cardview1.setAlpha((float)1d);
							price.setTextColor(0xff000000);
							textview4.setTextColor(0xff000000);
						}
					}
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar _param1) {
				
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar _param1) {
				
			}
		});
		
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				buy_prams.clear();
				// The stored id is parsed through Double and then cut to int, so "1234" sends
				// 1234. This request sends request parameters, while the score fetch sends a body.
				buy_prams.put("student_id", (int)(Double.parseDouble(auth_.getString("auth", ""))));
				buy_prams.put("sans_count", (int)(Double.parseDouble(sans_count.getText().toString())));
				buy.setParams(buy_prams, RequestNetworkController.REQUEST_PARAM);
				buy.startRequestNetwork(RequestNetworkController.POST, "https://school.example/query/BuySans.php", "", _buy_request_listener);
				// One purchase per tap: every reply closes the screen.
				button1.setEnabled(false);
				// The button label is swapped for a loading animation until the reply arrives.
				lottie1.setVisibility(View.VISIBLE);
				textview5.setVisibility(View.GONE);
			}
		});
		
		_getScore_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				final String _response = _param2;
				try {
					// A reply without TotalScore throws here, and the catch shows a message while
					// the loader stays visible.
					info_results = new Gson().fromJson(_response, new TypeToken<HashMap<String, Object>>(){}.getType());
					// Gson reads JSON numbers into an Object map as Double, so a score of 120
					// shows as "120.0", which the seekbar's parseDouble still accepts.
					score.setText(info_results.get("TotalScore").toString());
					// request the score again so it stays up to date
					info_prams.clear();
					info_prams.put("studentId", auth_.getString("auth", ""));
					getScore.setParams(info_prams, RequestNetworkController.REQUEST_BODY);
					// The next request starts at once with no delay, so polling runs continuously
					// for as long as requests succeed.
					getScore.startRequestNetwork(RequestNetworkController.POST, "https://school.example/query/procedures/getTotalScore.php", "", _getScore_request_listener);
					score.setVisibility(View.VISIBLE);
					coin_load.setVisibility(View.GONE);
				} catch (Exception e) {
					SketchwareUtil.showMessage(getApplicationContext(), "unknown error");
				}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				try {
					// retry and show the loading animation meanwhile
					info_prams.clear();
					info_prams.put("studentId", auth_.getString("auth", ""));
					getScore.setParams(info_prams, RequestNetworkController.REQUEST_BODY);
					getScore.startRequestNetwork(RequestNetworkController.POST, "https://school.example/query/procedures/getTotalScore.php", "", _getScore_request_listener);
					score.setVisibility(View.GONE);
					coin_load.setVisibility(View.VISIBLE);
				} catch (Exception e) {
				
				}
			}
		};
		
		_buy_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				final String _response = _param2;
				try {
					buy_results.clear();
					// The purchase reply is parsed into a map, and its "message" entry is shown as
					// the toast text.
					buy_results = new Gson().fromJson(_response, new TypeToken<HashMap<String, Object>>(){}.getType());
					SketchwareUtil.showMessage(getApplicationContext(), buy_results.get("message").toString());
					finish();
				} catch (Exception e) {
					// A parse failure or a missing message still closes the screen, matching the
					// success path.
					SketchwareUtil.showMessage(getApplicationContext(), "unknown error");
					finish();
				}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				// On a connection failure a fixed message is shown and the screen closes, so no
				// retry happens for purchases.
				SketchwareUtil.showMessage(getApplicationContext(), "خطا در اتصال!");
				finish();
			}
		};
	}
	
	private void initializeLogic() {
		_changeActivityFont("font_1");
		// An anonymous GradientDrawable subclass with getIns sets the radius, stroke width, stroke
		// colour and fill, then returns itself, so it is configured in one expression. A 100 px
		// radius rounds the box into a pill.
		score_box.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b, int c, int d) { setCornerRadius(a); setStroke(b, c); setColor(d); return this; } }.getIns(100, 2, 0xffffc973, 0xffffeed2));
		head.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a); setColor(b); return this; } }.getIns(100, 0xfff5f5f5));
		info_prams.clear();
		info_prams.put("studentId", auth_.getString("auth", ""));
		getScore.setParams(info_prams, RequestNetworkController.REQUEST_BODY);
		getScore.startRequestNetwork(RequestNetworkController.POST, "https://school.example/query/procedures/getTotalScore.php", "", _getScore_request_listener);
		// The screen starts in a loading state: score hidden, coin animation shown, button
		// disabled and card at half alpha. It stays so until a reply arrives and the seekbar picks
		// an affordable nonzero count.
		score.setVisibility(View.GONE);
		lottie1.setVisibility(View.GONE);
		coin_load.setVisibility(View.VISIBLE);
		button1.setEnabled(false);
		cardview1.setAlpha((float)0.5d);
	}
	
	public void _changeActivityFont(final String _fontname) {
		// "font_1" becomes the asset path "fonts/font_1.ttf".
		fontName = "fonts/".concat(_fontname.concat(".ttf"));
		overrideFonts(this, getWindow().getDecorView());
	}
	
	private void overrideFonts(final Context _context, final View _v) {
		// The typeface is loaded again on each recursive call. If the asset fails to load, the
		// exception is thrown before any recursion, so only one message appears.
		try {
			Typeface tf = Typeface.createFromAsset(getAssets(), fontName);
			// ViewGroups are walked child by child, and only leaf views get the typeface.
			if ((_v instanceof ViewGroup)) {
				ViewGroup vg = (ViewGroup) _v;
				for (int i = 0; i < vg.getChildCount(); i++) {
					View child = vg.getChildAt(i);
					overrideFonts(_context, child);
				}
			}
			else {
				if ((_v instanceof TextView)) {
					((TextView) _v).setTypeface(tf);
				}
				else {
					if ((_v instanceof EditText)) {
						((EditText) _v).setTypeface(tf);
					}
					else {
						if ((_v instanceof Button)) {
							((Button) _v).setTypeface(tf);
						}
					}
				}
			}
		} catch (Exception e) {
			SketchwareUtil.showMessage(getApplicationContext(), "Error Loading Font");
		}
	}
	
	
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	@Deprecated
	public int getLocationX(View _v) {
		// Coordinates are relative to the window, not the screen.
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
		// The range is inclusive: min 1 and max 6 give nextInt(6), which is 0..5, plus 1, which is
		// 1..6. If max is below min the bound is zero or less, and nextInt throws
		// IllegalArgumentException.
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			// The sparse array can hold false entries for positions that were unchecked, so only
			// true values are added, as doubles.
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input) {
		// For example, 10 dp at a density of 2.0 gives 20.0 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	@Deprecated
	public int getDisplayWidthPixels() {
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels() {
		return getResources().getDisplayMetrics().heightPixels;
	}
}
