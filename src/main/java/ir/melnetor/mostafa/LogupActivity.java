/*
 * Runs a sign-up screen that collects a first name, last name and father's name, registers a
 * student with a server, then looks the student up by phone number and signs them in. Three text
 * watchers set per-field error flags whenever a field contains a space. A timer task reads those
 * flags on the UI thread to show the error box and enable the submit button. Submitting posts the
 * form through addStd. A success message there triggers a findStd lookup, whose listener stores
 * the returned student id in the "auth_" preferences and opens MainActivity. initialize must run
 * before initializeLogic, because the listeners and request objects it builds are used once the
 * timer and clicks start.
 */
package ir.melnetor.mostafa;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class LogupActivity extends AppCompatActivity {
	
	/**
	 * Shared by the error_updater task and cancelled in onDestroy, so the repeating task stops
	 * with the activity.
	 */
	private Timer _timer = new Timer();
	
	private LinearLayout bg;
	private LinearLayout linear1;
	private LinearLayout linear39;
	private LinearLayout linear46;
	private LinearLayout logup;
	private TextView textview16;
	private LinearLayout linear50;
	private LinearLayout linear55;
	private LinearLayout error_box;
	private LinearLayout warning_box;
	private TextView textview4;
	private LinearLayout name_box;
	private EditText edittext1;
	private ImageView imageview5;
	private LinearLayout linear58;
	private LinearLayout linear51;
	private TextView textview14;
	private LinearLayout father_box;
	private EditText edittext3;
	private ImageView imageview12;
	private TextView textview11;
	private LinearLayout fname_box;
	private EditText edittext2;
	private ImageView imageview2;
	private TextView error_text;
	private ImageView imageview7;
	private TextView warning_text;
	private ImageView imageview8;
	private TextView textview8;
	private TextView textview7;
	private TextView textview6;
	
	private String fontName = "";
	private String typeace = "";
	/**
	 * Error flags are written by the text watchers and read by both the submit handler and the
	 * timer task; true means the field currently contains a space.
	 */
	private boolean email_error = false;
	private String sent_number = "";
	/**
	 * Reused for each submit and cleared before being filled, so keys from an earlier attempt do
	 * not carry over.
	 */
	private HashMap<String, Object> send_prams = new HashMap<>();
	private HashMap<String, Object> send_results = new HashMap<>();
	
	private AlertDialog.Builder load;
	private ProgressDialog loading;
	private TimerTask timer;
	private TimerTask repeater;
	private boolean name_error = false;
	private boolean fname_error = false;
	private boolean father_error = false;
	private TimerTask error_updater;
	private HashMap<String, Object> log_prams = new HashMap<>();
	private HashMap<String, Object> find_id_results = new HashMap<>();
	
	private RequestNetwork addStd;
	private RequestNetwork.RequestListener _addStd_request_listener;
	private Intent login = new Intent();
	/**
	 * Preferences file that the findStd listener writes the student id into under the key "auth".
	 */
	private SharedPreferences auth_;
	private RequestNetwork findStd;
	private RequestNetwork.RequestListener _findStd_request_listener;
	private Intent logedIn = new Intent();
	private Intent url = new Intent();
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.logup);
		initialize(_savedInstanceState);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		
		bg = findViewById(R.id.bg);
		linear1 = findViewById(R.id.linear1);
		linear39 = findViewById(R.id.linear39);
		linear46 = findViewById(R.id.linear46);
		logup = findViewById(R.id.logup);
		textview16 = findViewById(R.id.textview16);
		linear50 = findViewById(R.id.linear50);
		linear55 = findViewById(R.id.linear55);
		error_box = findViewById(R.id.error_box);
		warning_box = findViewById(R.id.warning_box);
		textview4 = findViewById(R.id.textview4);
		name_box = findViewById(R.id.name_box);
		edittext1 = findViewById(R.id.edittext1);
		imageview5 = findViewById(R.id.imageview5);
		linear58 = findViewById(R.id.linear58);
		linear51 = findViewById(R.id.linear51);
		textview14 = findViewById(R.id.textview14);
		father_box = findViewById(R.id.father_box);
		edittext3 = findViewById(R.id.edittext3);
		imageview12 = findViewById(R.id.imageview12);
		textview11 = findViewById(R.id.textview11);
		fname_box = findViewById(R.id.fname_box);
		edittext2 = findViewById(R.id.edittext2);
		imageview2 = findViewById(R.id.imageview2);
		error_text = findViewById(R.id.error_text);
		imageview7 = findViewById(R.id.imageview7);
		warning_text = findViewById(R.id.warning_text);
		imageview8 = findViewById(R.id.imageview8);
		textview8 = findViewById(R.id.textview8);
		textview7 = findViewById(R.id.textview7);
		textview6 = findViewById(R.id.textview6);
		load = new AlertDialog.Builder(this);
		addStd = new RequestNetwork(this);
		findStd = new RequestNetwork(this);
		auth_ = getSharedPreferences("auth_", Context.MODE_PRIVATE);
		
		logup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Two gates apply in order: no field may be flagged for a space, and then none may
				// be empty, since the watchers alone do not catch empty input.
				if ((name_error == false) && ((fname_error == false) && (father_error == false))) {
					if ((!edittext1.getText().toString().equals("")) && ((!edittext2.getText().toString().equals("")) && (!edittext3.getText().toString().equals("")))) {
						send_prams.clear();
						// The full name joins first and last name with one space, so "A" and "B"
						// become "A B"; the space checks on each field keep this split
						// unambiguous.
						send_prams.put("StdName", edittext1.getText().toString().concat(" ".concat(edittext2.getText().toString())));
						send_prams.put("StdFatherName", edittext3.getText().toString());
						// The phone number is not typed here but taken from the "number" extra of
						// the launching intent; if that extra is absent, a null value is put in
						// the map.
						send_prams.put("StdNumber", getIntent().getStringExtra("number"));
						send_prams.put("MngId", "2");
						// Parameters are sent as the request body rather than as query parameters,
						// matching the POST below.
						addStd.setParams(send_prams, RequestNetworkController.REQUEST_BODY);
						addStd.startRequestNetwork("POST", "https://server.example/app/query/procedures/addStudent.php", "", _addStd_request_listener);
						// The fields stay disabled while the request is in flight; each failure
						// path in _addStd_request_listener turns them back on.
						edittext1.setEnabled(false);
						edittext2.setEnabled(false);
						edittext3.setEnabled(false);
						// The dialog is created only here, and both request listeners use it,
						// which is possible because they run only after this request starts.
						loading = new ProgressDialog(LogupActivity.this);
						// Non-cancelable, so the user cannot dismiss it and edit the form while
						// registration and lookup are still pending.
						loading.setCancelable(false);
						loading.setCanceledOnTouchOutside(false);
						loading.setTitle("به مصطفی خوش آمدید");
						loading.setMessage("درحال بارگزاری اطلاعات");
						loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						loading.show();
					}
					else {
						SketchwareUtil.showMessage(getApplicationContext(), "همه فیلد ها را پر کنید");
					}
				}
				else {
					SketchwareUtil.showMessage(getApplicationContext(), "ابتدا خطا های مشخص شده را برطرف کنید");
				}
			}
		});
		
		textview16.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// ACTION_VIEW with an https URI hands the page to whatever app handles web links,
				// such as a browser.
				url.setAction(Intent.ACTION_VIEW);
				url.setData(Uri.parse("https://app.server.example/privacy_policy"));
				startActivity(url);
			}
		});
		
		edittext1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence _charSequence, int _start, int _before, int _count) {
				// Each keystroke rechecks the whole text, so deleting the space clears the flag
				// and restores the plain border with stroke width 0.
				String text = _charSequence.toString();
				if (text.contains(" ")) {
					// The error look differs from the normal one only in stroke width 3 and its
					// color; both keep radius 25 and the same fill.
					name_box.setBackground(new GradientDrawable() { public GradientDrawable getIns(int radius, int strokeWidth, int strokeColor, int fillColor) { setCornerRadius(radius); setStroke(strokeWidth, strokeColor); setColor(fillColor); return this; } }.getIns(25, 3, 0xffb71c1c, 0xfff5f5f5));
					error_text.setText("نام نباید شامل فاصله باشد");
					name_error = true;
				}
				else {
					name_error = false;
					name_box.setBackground(new GradientDrawable() { public GradientDrawable getIns(int radius, int strokeWidth, int strokeColor, int fillColor) { setCornerRadius(radius); setStroke(strokeWidth, strokeColor); setColor(fillColor); return this; } }.getIns(25, 0, 0xff9e9e9e, 0xfff5f5f5));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence _charSequence, int _start, int _count, int _after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable _charSequence) {
				
			}
		});
		
		edittext3.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence _charSequence, int _start, int _before, int _count) {
				String text = _charSequence.toString();
				if (text.contains(" ")) {
					father_box.setBackground(new GradientDrawable() { public GradientDrawable getIns(int radius, int strokeWidth, int strokeColor, int fillColor) { setCornerRadius(radius); setStroke(strokeWidth, strokeColor); setColor(fillColor); return this; } }.getIns(25, 3, 0xffb71c1c, 0xfff5f5f5));
					error_text.setText("نام پدر نباید شامل فاصله باشد");
					father_error = true;
				}
				else {
					father_box.setBackground(new GradientDrawable() { public GradientDrawable getIns(int radius, int strokeWidth, int strokeColor, int fillColor) { setCornerRadius(radius); setStroke(strokeWidth, strokeColor); setColor(fillColor); return this; } }.getIns(25, 0, 0xff9e9e9e, 0xfff5f5f5));
					father_error = false;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence _charSequence, int _start, int _count, int _after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable _charSequence) {
				
			}
		});
		
		edittext2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence _charSequence, int _start, int _before, int _count) {
				String text = _charSequence.toString();
				if (text.contains(" ")) {
					fname_box.setBackground(new GradientDrawable() { public GradientDrawable getIns(int radius, int strokeWidth, int strokeColor, int fillColor) { setCornerRadius(radius); setStroke(strokeWidth, strokeColor); setColor(fillColor); return this; } }.getIns(25, 3, 0xffb71c1c, 0xfff5f5f5));
					error_text.setText("نام خانوادگی نباید شامل فاصله باشد");
					fname_error = true;
				}
				else {
					fname_box.setBackground(new GradientDrawable() { public GradientDrawable getIns(int radius, int strokeWidth, int strokeColor, int fillColor) { setCornerRadius(radius); setStroke(strokeWidth, strokeColor); setColor(fillColor); return this; } }.getIns(25, 0, 0xff9e9e9e, 0xfff5f5f5));
					fname_error = false;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence _charSequence, int _start, int _count, int _after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable _charSequence) {
				
			}
		});
		
		textview8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// finish after starting LoginActivity removes this screen from the back stack, and
				// the fade transition replaces the default animation.
				login.setClass(getApplicationContext(), LoginActivity.class);
				startActivity(login);
				_fade_translate();
				finish();
			}
		});
		
		_addStd_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				final String _response = _param2;
				try {
					// The body is parsed into a map, so a malformed body throws here and lands in
					// the catch below.
					send_results = new Gson().fromJson(_response, new TypeToken<HashMap<String, Object>>(){}.getType());
					// Only this exact message counts as success. If the "message" key is missing,
					// get returns null and toString throws, so the catch routes to
					// onErrorResponse, which shows the connection error and re-enables the form.
					if (send_results.get("message").toString().equals("Student added successfully.")) {
						// The same progress dialog stays up with a new message, so the user sees
						// one continuous wait across both requests.
						loading.setMessage("درحال ورود");
						loading.show();
						log_prams.clear();
						log_prams.put("number", getIntent().getStringExtra("number"));
						findStd.setParams(log_prams, RequestNetworkController.REQUEST_BODY);
						findStd.startRequestNetwork("POST", "https://server.example/app/query/find_student_by_number.php", "", _findStd_request_listener);
					}
					else {
						loading.dismiss();
						edittext1.setEnabled(true);
						edittext2.setEnabled(true);
						edittext3.setEnabled(true);
						logup.setEnabled(true);
						// Any other server message is shown to the user as received, after the
						// form has been unlocked for another try.
						SketchwareUtil.showMessage(getApplicationContext(), send_results.get("message").toString());
					}
				} catch (Exception e) {
					// Parsing and lookup failures take the same recovery path as a network
					// failure.
					onErrorResponse(_param1, _param2);
				}
				
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				SketchwareUtil.showMessage(getApplicationContext(), "خطا در برقراری ارتباط");
				edittext1.setEnabled(true);
				edittext2.setEnabled(true);
				edittext3.setEnabled(true);
				logup.setEnabled(true);
				loading.dismiss();
			}
		};
		
		_findStd_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				final String _response = _param2;
				try {
					// Gson maps untyped JSON numbers to Double. A numeric studentId of 12 would
					// therefore reach the preferences as "12.0", while a JSON string is stored as
					// sent.
					find_id_results = new Gson().fromJson(_response, new TypeToken<HashMap<String, Object>>(){}.getType());
					if (find_id_results.get("status").toString().equals("success")) {
						try {
							// commit writes synchronously, so the id is on disk before
							// MainActivity starts and reads it.
							auth_.edit().putString("auth", find_id_results.get("studentId").toString()).commit();
							SketchwareUtil.showMessage(getApplicationContext(), find_id_results.get("message").toString());
							logedIn.setClass(getApplicationContext(), MainActivity.class);
							startActivity(logedIn);
							finish();
						} catch (Exception e) {
							SketchwareUtil.showMessage(getApplicationContext(), "gotID error");
							// Every failure in the lookup stage ends with finishAffinity, closing
							// this activity and those below it in the task instead of returning to
							// the form.
							finishAffinity();
						}
					}
					else {
						SketchwareUtil.showMessage(getApplicationContext(), "unknown error");
						finishAffinity();
					}
				} catch (Exception e) {
					SketchwareUtil.showMessage(getApplicationContext(), "USER access or PHP error");
					finishAffinity();
				}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				SketchwareUtil.showMessage(getApplicationContext(), "unknown error");
				finishAffinity();
			}
		};
	}
	
	private void initializeLogic() {
		_changeActivityFont("font_1");
		// The card gets a translucent fill of alpha 0xd9 with a thin white stroke, and the boxes
		// below get the neutral look that the watchers later replace.
		linear1.setBackground(new GradientDrawable() { public GradientDrawable getIns(int radius, int strokeWidth, int strokeColor, int fillColor) { setCornerRadius(radius); setStroke(strokeWidth, strokeColor); setColor(fillColor); return this; } }.getIns(25, 1, 0xffffffff, 0xd9ffffff));
		name_box.setBackground(new GradientDrawable() { public GradientDrawable getIns(int radius, int strokeWidth, int strokeColor, int fillColor) { setCornerRadius(radius); setStroke(strokeWidth, strokeColor); setColor(fillColor); return this; } }.getIns(25, 0, 0xffeeeeee, 0xfff5f5f5));
		fname_box.setBackground(new GradientDrawable() { public GradientDrawable getIns(int radius, int strokeWidth, int strokeColor, int fillColor) { setCornerRadius(radius); setStroke(strokeWidth, strokeColor); setColor(fillColor); return this; } }.getIns(25, 0, 0xffeeeeee, 0xfff5f5f5));
		logup.setBackground(new GradientDrawable() { public GradientDrawable getIns(int radius, int strokeWidth, int strokeColor, int fillColor) { setCornerRadius(radius); setStroke(strokeWidth, strokeColor); setColor(fillColor); return this; } }.getIns(25, 0, 0xffeeeeee, 0xfff5f5f5));
		father_box.setBackground(new GradientDrawable() { public GradientDrawable getIns(int radius, int strokeWidth, int strokeColor, int fillColor) { setCornerRadius(radius); setStroke(strokeWidth, strokeColor); setColor(fillColor); return this; } }.getIns(25, 0, 0xffeeeeee, 0xfff5f5f5));
		error_box.setVisibility(View.INVISIBLE);
		warning_box.setVisibility(View.INVISIBLE);
		// The submit button starts disabled and half transparent; the first timer tick with no
		// error flags enables it and sets alpha to 1.
		logup.setEnabled(false);
		logup.setAlpha((float)(0.5d));
		error_updater = new TimerTask() {
			@Override
			public void run() {
				// Timer tasks run on a background thread, and views may only be touched on the UI
				// thread, so all work is posted there.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The message shown is that of a field still in error.
						if (name_error == true) {
							error_box.setVisibility(View.VISIBLE);
							error_text.setText("نام نباید شامل فاصله باشد");
						}
						else {
							if (fname_error == true) {
								error_box.setVisibility(View.VISIBLE);
								error_text.setText("نام خانوادگی نباید شامل فاصله باشد");
							}
							else {
								if (father_error == true) {
									error_box.setVisibility(View.VISIBLE);
									error_text.setText("نام پدر نباید شامل فاصله باشد");
								}
								else {
									logup.setEnabled(true);
									logup.setAlpha(1);
									error_box.setVisibility(View.INVISIBLE);
								}
							}
						}
					}
				});
			}
		};
		// A delay of 0 and a period of 1 millisecond mean the flags are re-read about a thousand
		// times a second until onDestroy cancels the timer.
		_timer.scheduleAtFixedRate(error_updater, 0, 1);
	}
	
	@Override
	public void onBackPressed() {
		// Back closes this activity together with those below it in the same task, so it leaves
		// the sign-up flow instead of returning to the previous screen.
		finishAffinity();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		_timer.cancel();
	}
	
	public void _changeActivityFont(final String _font) {
		// The asset path is built from the name, so "font_1" resolves to "fonts/font_1.ttf".
		fontName = "fonts/".concat(_font.concat(".ttf"));
		overrideFonts(this, getWindow().getDecorView());
	}
	/**
	 * Walks the view tree depth first from the decor view, recursing into every ViewGroup and
	 * setting the typeface on text views; the font is loaded again on each call.
	 */
	private void overrideFonts(final Context context, final View v) {
		try {
			Typeface typeface = Typeface.createFromAsset(getAssets(), fontName);
			if (v instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) v;
				for (int i = 0; i < vg.getChildCount(); i++) {
					View child = vg.getChildAt(i);
					overrideFonts(context, child);
				}
			} else if (v instanceof TextView ) {
				((TextView) v).setTypeface(typeface);
			} else if (v instanceof EditText ) {
				((EditText) v).setTypeface(typeface);
			} else if (v instanceof Button) {
				((Button) v).setTypeface(typeface);
			}
		} catch (Exception e) {
			// Any failure, such as a missing asset, shows a message for that view and leaves its
			// typeface unchanged.
			SketchwareUtil.showMessage(getApplicationContext(), "Error Loading Font");
		}
	}
	
	public void _fade_translate() {
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	@Deprecated
	public int getLocationX(View _v) {
		// getLocationInWindow fills index 0 with x and index 1 with y, relative to the window
		// rather than the screen.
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
		// The range includes both ends: min 1 and max 6 give nextInt(6) + 1, a value from 1 to 6.
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		// The sparse array can hold positions that were unchecked again, so only entries whose
		// value is true are copied, each position as a double.
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input){
		// Converts density-independent pixels to pixels using the current display density, so 10
		// dp at density 2 gives 20 px.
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
}
