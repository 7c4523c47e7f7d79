/*
 * Loads a student's name, father's name and mobile number from the server, lets the user change
 * the two names, and posts them back. onCreate binds the views, then initializeLogic styles the
 * panels and sends the get request with the stored student id, showing an animation until
 * _get_request_listener fills the form and keeps the parsed reply in get_result. The save and
 * edit_number handlers both read get_result, so they rely on that reply having arrived. Save posts
 * through edit_info and, on a readable reply, moves to MainActivity, while edit_number hands the
 * loaded values to EditNumberActivity.
 */
package ir.melnetor.mostafa;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class EditInfoActivity extends AppCompatActivity {

	private HashMap<String, Object> get_prams = new HashMap<>();
	/**
	 * Parsed reply of the get request, replaced whole on each response; the save check and both
	 * edit_number branches compare against or copy from its StdName, StdFatherName and StdNumber
	 * entries.
	 */
	private HashMap<String, Object> get_result = new HashMap<>();
	private HashMap<String, Object> edit_prams = new HashMap<>();
	private HashMap<String, Object> edit_results = new HashMap<>();
	/**
	 * One Intent serves both navigation paths; setClass only swaps the target, so extras put on it
	 * earlier stay attached.
	 */
	private Intent go = new Intent();
	
	private LinearLayout linear1;
	private ImageView imageview1;
	private LinearLayout linear;
	private LinearLayout info;
	private LottieAnimationView lottie1;
	private TextView textview1;
	private LinearLayout name_box;
	private TextView textview2;
	private LinearLayout father_name_box;
	private TextView textview3;
	private LinearLayout number_box;
	private LinearLayout save;
	private EditText name;
	private EditText father_name;
	private TextView number;
	private LinearLayout edit_number;
	private TextView textview5;
	private ImageView imageview2;
	private TextView textview4;
	
	private RequestNetwork get;
	private SharedPreferences auth_;
	private RequestNetwork edit_info;
	
	private RequestNetwork.RequestListener _get_request_listener;
	private RequestNetwork.RequestListener _edit_info_request_listener;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.edit_info);
		// initialize must run first because it creates the request objects and assigns
		// _get_request_listener, which initializeLogic passes to the get request.
		initialize(_savedInstanceState);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		linear1 = findViewById(R.id.linear1);
		imageview1 = findViewById(R.id.imageview1);
		linear = findViewById(R.id.linear);
		info = findViewById(R.id.info);
		lottie1 = findViewById(R.id.lottie1);
		textview1 = findViewById(R.id.textview1);
		name_box = findViewById(R.id.name_box);
		textview2 = findViewById(R.id.textview2);
		father_name_box = findViewById(R.id.father_name_box);
		textview3 = findViewById(R.id.textview3);
		number_box = findViewById(R.id.number_box);
		save = findViewById(R.id.save);
		name = findViewById(R.id.name);
		father_name = findViewById(R.id.father_name);
		number = findViewById(R.id.number);
		edit_number = findViewById(R.id.edit_number);
		textview5 = findViewById(R.id.textview5);
		imageview2 = findViewById(R.id.imageview2);
		textview4 = findViewById(R.id.textview4);
		get = new RequestNetwork(this);
		// The student id is read from key "auth" of this private store; when the key is absent an
		// empty string is sent as the id.
		auth_ = getSharedPreferences("auth_", Activity.MODE_PRIVATE);
		edit_info = new RequestNetwork(this);
		
		imageview1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				finish();
			}
		});
		
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// The "no changes" error fires only when both fields still equal the loaded
				// values; changing either one alone lets the save go ahead.
				if (name.getText().toString().equals(get_result.get("StdName").toString()) && father_name.getText().toString().equals(get_result.get("StdFatherName").toString())) {
					name.setError("تغییرات در هیچکدام از اطلاعات یافت نشد");
					father_name.setError("تغییرات در هیچکدام از اطلاعات یافت نشد");
				}
				else {
					// The number view holds this exact literal when no number is registered, so
					// the comparison must stay in step with the layout and with edit_number's
					// check below.
					if (number.getText().toString().equals("شماره موبایل شما ثبت نشده")) {
						SketchwareUtil.showMessage(getApplicationContext(), "ابتدا شماره موبایل خود را اضافه کنید.");
					}
					else {
						try {
							edit_prams.clear();
							edit_prams.put("MngId", "2");
							// studentId repeats the id used by the get request, so the update
							// targets the same student that was loaded.
							edit_prams.put("studentId", auth_.getString("auth", ""));
							edit_prams.put("studentFullName", name.getText().toString());
							edit_prams.put("fatherName", father_name.getText().toString());
							// The number sent is the one loaded from the server, not the text of
							// the number view, so saving here never changes it; numbers change
							// only through EditNumberActivity.
							edit_prams.put("number", get_result.get("StdNumber").toString());
							edit_info.setParams(edit_prams, RequestNetworkController.REQUEST_BODY);
							edit_info.startRequestNetwork("POST", "https://school-api.example/query/procedures/updateStudent.php", "", _edit_info_request_listener);
							// Hide the form and show the animation while the update runs. The edit
							// response leaves this screen; a failed or unreadable one restores the form.
							linear.setGravity(Gravity.CENTER);
							info.setVisibility(View.GONE);
							lottie1.setVisibility(View.VISIBLE);
						} catch (Exception e) {
							SketchwareUtil.showMessage(getApplicationContext(), "ابتدا شماره موبایل خود را اضافه کنید.");
						}
					}
				}
			}
		});
		
		name.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence _param1, int _param2, int _param3, int _param4) {
				final String _charSeq = _param1.toString();
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence _param1, int _param2, int _param3, int _param4) {
				
			}
			
			@Override
			public void afterTextChanged(Editable _param1) {
				
			}
		});
		
		edit_number.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				go.setClass(getApplicationContext(), EditNumberActivity.class);
				// With no registered number an empty StdNumber extra is sent, so
				// EditNumberActivity gets blank input instead of the placeholder text; either
				// branch finishes this screen afterwards.
				if (number.getText().toString().equals("شماره موبایل شما ثبت نشده")) {
					go.putExtra("StdName", get_result.get("StdName").toString());
					go.putExtra("StdFatherName", get_result.get("StdFatherName").toString());
					go.putExtra("StdNumber", "");
					startActivity(go);
					finish();
				}
				else {
					go.putExtra("StdName", get_result.get("StdName").toString());
					go.putExtra("StdFatherName", get_result.get("StdFatherName").toString());
					go.putExtra("StdNumber", get_result.get("StdNumber").toString());
					startActivity(go);
					finish();
				}
			}
		});
		
		_get_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				try {
					// Gson parses the body into a generic map of String keys; a body that is not a
					// JSON object, or a missing StdName or StdFatherName, throws into the outer
					// catch.
					get_result = new Gson().fromJson(_param2, new TypeToken<HashMap<String, Object>>(){}.getType());
					name.setText(get_result.get("StdName").toString());
					father_name.setText(get_result.get("StdFatherName").toString());
					// A missing StdNumber throws on toString and is ignored here, so the number
					// view keeps the text the layout gave it, which the save and edit_number
					// checks treat as no registered number.
					try {
						number.setText(get_result.get("StdNumber").toString());
					} catch (Exception e) {
						
					}
					// Leaves the loading state set in initializeLogic: form shown at the top,
					// animation hidden.
					linear.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					info.setVisibility(View.VISIBLE);
					lottie1.setVisibility(View.GONE);
				} catch (Exception e) {
					// Reached before the form is shown, so the animation stays on screen and the
					// form stays hidden.
					SketchwareUtil.showMessage(getApplicationContext(), "unknow error! according to\nGet.EditInfoActivity();");
				}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				// Without the student there is nothing to edit.
				SketchwareUtil.showMessage(getApplicationContext(), "خطا در برقراری ارتباط");
				finish();
			}
		};
		
		_edit_info_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				try {
					edit_results.clear();
					// The reply replaces edit_results, so the clear above only empties the
					// previous map.
					edit_results = new Gson().fromJson(_param2, new TypeToken<HashMap<String, Object>>(){}.getType());
					// The server's "message" text is toasted as is; if it is missing, toString
					// throws and the catch restores the form even though the server may already
					// have saved.
					SketchwareUtil.showMessage(getApplicationContext(), edit_results.get("message").toString());
					go.setClass(getApplicationContext(), MainActivity.class);
					startActivity(go);
					finish();
				} catch (Exception e) {
					SketchwareUtil.showMessage(getApplicationContext(), "unknow error! according to\nEditInfo.EditInfoActivity();");
					linear.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
					info.setVisibility(View.VISIBLE);
					lottie1.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				// The form comes back so that the save can be tried again.
				SketchwareUtil.showMessage(getApplicationContext(), "خطا در برقراری ارتباط");
				linear.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				info.setVisibility(View.VISIBLE);
				lottie1.setVisibility(View.GONE);
			}
		};
	}
	
	private void initializeLogic() {
		// Each anonymous GradientDrawable exposes getIns, which sets the corner radius in pixels
		// and the fill colour and returns itself, so a styled background is built inline; save's
		// variant also adds a 3-pixel stroke.
		linear.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a); setColor(b); return this; } }.getIns(28, 0xFFFFFFFF));
		father_name_box.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a); setColor(b); return this; } }.getIns(20, 0xFFF5F5F5));
		number_box.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a); setColor(b); return this; } }.getIns(20, 0xFFF5F5F5));
		edit_number.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a); setColor(b); return this; } }.getIns(12, 0xFFFAFAFA));
		save.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b, int c, int d) { setCornerRadius(a); setStroke(b, c); setColor(d); return this; } }.getIns(20, 3, 0xFF29B6F6, 0xFFE1F5FE));
		name_box.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a); setColor(b); return this; } }.getIns(20, 0xFFF5F5F5));
		get_prams.clear();
		get_prams.put("studentId", auth_.getString("auth", ""));
		get.setParams(get_prams, RequestNetworkController.REQUEST_BODY);
		// The reply arrives later in _get_request_listener; until then the next lines hide the
		// form and show the animation.
		get.startRequestNetwork("POST", "https://school-api.example/query/get_student_complete_info.php", "", _get_request_listener);
		linear.setGravity(Gravity.CENTER);
		info.setVisibility(View.GONE);
		lottie1.setVisibility(View.VISIBLE);
	}
	
	@Deprecated
	public void showMessage(String _s) {
		// Shows the text as a short toast on the application context.
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	@Deprecated
	public int getLocationX(View _v) {
		int _location[] = new int[2];
		// Fills the array with the view's x and y in window coordinates; this method returns index
		// 0 and its sibling returns index 1.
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
		// The range is inclusive at both ends: for min 3 and max 5, nextInt(3) yields 0 to 2, plus
		// 3 gives 3 to 5; a max below min makes the bound zero or negative, which nextInt rejects
		// with an exception.
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		// The sparse array can hold false entries for positions that were unchecked, so only true
		// values are kept, and their keys, the list positions, are returned as doubles.
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input) {
		// Converts dp to pixels with the screen density: an input of 16 on a density of 2.0 gives
		// 32.0.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	@Deprecated
	public int getDisplayWidthPixels() {
		// Width in pixels of the current display metrics; it changes with orientation.
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels() {
		return getResources().getDisplayMetrics().heightPixels;
	}
}
