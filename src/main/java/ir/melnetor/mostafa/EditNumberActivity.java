/*
 * Lets a student swap the phone number on record for a new one, proven by a six-digit code sent to
 * the new number. A text watcher turns on the send button only for a ten-character entry; sending
 * first asks the server whether the number already belongs to a student. Only a "number error"
 * reply goes on to request a code, and a successful code send starts a 120-second resend countdown
 * and animates from the number panel to the code panel. Filling all six code boxes turns on login,
 * which verifies the code. A verified code then posts the student update and opens MainActivity.
 * The send, resend and verify requests share one parameter map, the `waiting` flag and one Timer.
 */
package ir.melnetor.mostafa;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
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

/**
 * Each request listener is built inside initialize, and each listener's callback starts the next
 * request in the chain, so the screen's state lives in the fields below and not in method locals.
 */
public class EditNumberActivity extends AppCompatActivity {

	/**
	 * One Timer runs every delayed task: the countdown ticks, the resend expiry and the 300 ms
	 * panel swaps. onDestroy cancels it so none of them fire after the screen is gone.
	 */
	private Timer _timer = new Timer();

	private LinearLayout bg;
	private LinearLayout linear;
	private LinearLayout login_email;
	private LinearLayout linear53;
	private LinearLayout linear54;
	private LinearLayout all_num;
	private LinearLayout all_code;
	private LinearLayout error_box;
	private LinearLayout warning_box;
	private TextView textview14;
	private TextView textview16;
	private LinearLayout linear50;
	private LinearLayout send_code;
	private LinearLayout sub_num_box;
	private LinearLayout number_box;
	private TextView textview11;
	private EditText number;
	private ProgressBar sending;
	private TextView textview10;
	private LinearLayout otp_view;
	private LinearLayout login;
	private LinearLayout linear52;
	private EditText otp1;
	private EditText otp2;
	private EditText otp3;
	private EditText otp4;
	private EditText otp5;
	private EditText otp6;
	private ProgressBar progressbar1;
	private TextView textview6;
	private TextView textview13;
	private LinearLayout def;
	private TextView send_again;
	private TextView error_text;
	private ImageView imageview7;
	private TextView warning_text;
	private ImageView imageview8;

	/**
	 * Each client is paired with the listener of the same name: send with the send listener,
	 * find_id with the lookup listener, and so on.
	 */
	private RequestNetwork send;
	private RequestNetwork find_id;
	private RequestNetwork verify_code;
	private RequestNetwork edit_info;
	/**
	 * Private preference file whose "auth" key supplies the studentId sent in the update request.
	 */
	private SharedPreferences auth_;

	/**
	 * Reused by the send, resend and verify requests; each caller clears it before filling it, so
	 * no key leaks from one request into the next.
	 */
	private HashMap<String, Object> send_prams = new HashMap<>();
	private HashMap<String, Object> find_id_prams = new HashMap<>();
	private HashMap<String, Object> find_id_results = new HashMap<>();
	private HashMap<String, Object> send_results = new HashMap<>();
	/**
	 * Seconds left before resend is allowed; set to 120 on each successful send and lowered by one
	 * on each repeater tick.
	 */
	private double send_timer = 0;
	private TimerTask repeater;
	/**
	 * True from the first countdown tick until the expiry task runs; the verify listeners read it
	 * to keep resend and the number field locked while the countdown is still going.
	 */
	private boolean waiting = false;
	private HashMap<String, Object> verify_results = new HashMap<>();
	private HashMap<String, Object> edit_prams = new HashMap<>();
	private HashMap<String, Object> edit_results = new HashMap<>();
	/**
	 * One-shot task that ends the countdown after 120000 ms and re-enables resend.
	 */
	private TimerTask timer;
	
	private String sent_number = "";
	/**
	 * Pending 300 ms panel swap; it is cancelled before a new one is scheduled so two swaps never
	 * race.
	 */
	private TimerTask animation_timer;
	
	/**
	 * Both animators are shared by _animation_come and _animation_go, which retarget them on every
	 * call.
	 */
	private ObjectAnimator position = new ObjectAnimator();
	private ObjectAnimator alfa = new ObjectAnimator();
	/**
	 * Reused intent, pointed at MainActivity once the update reply arrives.
	 */
	private Intent go = new Intent();
	private RequestNetwork.RequestListener _send_request_listener;
	private RequestNetwork.RequestListener _find_id_request_listener;
	private RequestNetwork.RequestListener _verify_code_request_listener;
	private RequestNetwork.RequestListener _edit_info_request_listener;

	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		// The layout must be inflated before initialize looks up views, and initializeLogic styles
		// those views, so the three calls must stay in this order.
		setContentView(R.layout.edit_number);
		initialize(_savedInstanceState);
		initializeLogic();
	}

	private void initialize(Bundle _savedInstanceState) {

		bg = findViewById(R.id.bg);
		linear = findViewById(R.id.linear);
		login_email = findViewById(R.id.login_email);
		linear53 = findViewById(R.id.linear53);
		linear54 = findViewById(R.id.linear54);
		all_num = findViewById(R.id.all_num);
		all_code = findViewById(R.id.all_code);
		error_box = findViewById(R.id.error_box);
		warning_box = findViewById(R.id.warning_box);
		textview14 = findViewById(R.id.textview14);
		textview16 = findViewById(R.id.textview16);
		linear50 = findViewById(R.id.linear50);
		send_code = findViewById(R.id.send_code);
		sub_num_box = findViewById(R.id.sub_num_box);
		number_box = findViewById(R.id.number_box);
		textview11 = findViewById(R.id.textview11);
		number = findViewById(R.id.number);
		sending = findViewById(R.id.sending);
		textview10 = findViewById(R.id.textview10);
		otp_view = findViewById(R.id.otp_view);
		login = findViewById(R.id.login);
		linear52 = findViewById(R.id.linear52);
		otp1 = findViewById(R.id.otp1);
		otp2 = findViewById(R.id.otp2);
		otp3 = findViewById(R.id.otp3);
		otp4 = findViewById(R.id.otp4);
		otp5 = findViewById(R.id.otp5);
		otp6 = findViewById(R.id.otp6);
		progressbar1 = findViewById(R.id.progressbar1);
		textview6 = findViewById(R.id.textview6);
		textview13 = findViewById(R.id.textview13);
		def = findViewById(R.id.def);
		send_again = findViewById(R.id.send_again);
		error_text = findViewById(R.id.error_text);
		imageview7 = findViewById(R.id.imageview7);
		warning_text = findViewById(R.id.warning_text);
		imageview8 = findViewById(R.id.imageview8);
		send = new RequestNetwork(this);
		find_id = new RequestNetwork(this);
		verify_code = new RequestNetwork(this);
		edit_info = new RequestNetwork(this);
		auth_ = getSharedPreferences("auth_", Activity.MODE_PRIVATE);

		send_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Rejects the old number: the "StdNumber" extra is compared with "0" plus the
				// entry with spaces removed, so entry "9000000000" matches an extra of
				// "09000000000".
				if (getIntent().getStringExtra("StdNumber").equals("0".concat(number.getText().toString().replace(" ", "")))){
					SketchwareUtil.showMessage(getApplicationContext(), "نمیتوانید از شماره قبلی استفاده کنید.");
				}
				else{
					find_id_prams.clear();
					// The lookup goes in the request body, unlike the code requests, which use
					// query parameters; the reply goes to _find_id_request_listener.
					find_id_prams.put("number", "0".concat(number.getText().toString()));
					find_id.setParams(find_id_prams, RequestNetworkController.REQUEST_BODY);
					find_id.startRequestNetwork("POST", "https://school.example/app/query/find_student_by_number.php", "", _find_id_request_listener);
				}
			}
		});

		number.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence _charSequence, int _start, int _before, int _count) {
				String str = _charSequence.toString();
				// An empty field shows the error box and disables send, so a request can never go
				// out with no number.
				if (str.equals("")){
					number_box.setBackground(new GradientDrawable() { public GradientDrawable getIns(int radius, int strokeWidth, int strokeColor, int fillColor) { setCornerRadius(radius); setStroke(strokeWidth, strokeColor); setColor(fillColor); return this; } }.getIns(25, 5, 0xffb71c1c, 0xfff5f5f5));
					error_box.setVisibility(View.VISIBLE);
					error_text.setText("شماره خود را وارد کنید");
					send_code.setAlpha((float)(0.5d));
					send_code.setEnabled(false);
				}
				else {
					// Only exactly ten characters pass, spaces included; "912345678" (9) or
					// "91234567890" (11) both show the invalid-number error.
					if (str.length() >= 10 && 10 >= str.length()) {
						error_box.setVisibility(View.INVISIBLE);
						send_code.setEnabled(true);
						send_code.setAlpha((float)(1d));
					} else {
						number_box.setBackground(new GradientDrawable() { public GradientDrawable getIns(int radius, int strokeWidth, int strokeColor, int fillColor) { setCornerRadius(radius); setStroke(strokeWidth, strokeColor); setColor(fillColor); return this; } }.getIns(25, 3, 0xffb71c1c, 0xfff5f5f5));
						error_box.setVisibility(View.VISIBLE);
						error_text.setText("شماره نامعتبر");
						send_code.setAlpha((float)(0.5d));
						send_code.setEnabled(false);
					}
				}
				// Second pass picks the border from whichever box is now showing: red stroke 3 for
				// error, yellow for warning, no stroke otherwise. The empty-field stroke of 5 set
				// above is therefore replaced by 3.
				if (error_box.getVisibility() == View.VISIBLE) {
					number_box.setBackground(new GradientDrawable() { public GradientDrawable getIns(int radius, int strokeWidth, int strokeColor, int fillColor) { setCornerRadius(radius); setStroke(strokeWidth, strokeColor); setColor(fillColor); return this; } }.getIns(25, 3, 0xffb71c1c, 0xfff5f5f5));
					error_box.setVisibility(View.VISIBLE);
				}
				else {
					if (warning_box.getVisibility() == View.VISIBLE) {
						number_box.setBackground(new GradientDrawable() { public GradientDrawable getIns(int radius, int strokeWidth, int strokeColor, int fillColor) { setCornerRadius(radius); setStroke(strokeWidth, strokeColor); setColor(fillColor); return this; } }.getIns(25, 3, 0xfff9a825, 0xfff5f5f5));
						warning_box.setVisibility(View.VISIBLE);
					}
					else {
						number_box.setBackground(new GradientDrawable() { public GradientDrawable getIns(int radius, int strokeWidth, int strokeColor, int fillColor) { setCornerRadius(radius); setStroke(strokeWidth, strokeColor); setColor(fillColor); return this; } }.getIns(25, 0, 0xffeeeeee, 0xfff5f5f5));
						warning_box.setVisibility(View.INVISIBLE);
						error_box.setVisibility(View.INVISIBLE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence _charSequence, int _start, int _count, int _after) {
				
			}

			@Override
			public void afterTextChanged(Editable _editable) {
				
			}
		});

		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Builds the verify request from the same "0"-prefixed number and the six boxes
				// joined in order otp1 to otp6; for example boxes 1..6 give code "123456".
				send_prams.clear();
				send_prams.put("number", "0".concat(number.getText().toString()));
				send_prams.put("method", "verify");
				send_prams.put("code", otp1.getText().toString().concat(otp2.getText().toString().concat(otp3.getText().toString().concat(otp4.getText().toString().concat(otp5.getText().toString().concat(otp6.getText().toString()))))));
				verify_code.setParams(send_prams, RequestNetworkController.REQUEST_PARAM);
				verify_code.startRequestNetwork("POST", "https://school.example/app/SendCode.php", "", _verify_code_request_listener);
				// Locks every input while verification is in flight; the verify listener decides
				// which controls come back on.
				send_code.setEnabled(false);
				number.setEnabled(false);
				otp_view.setEnabled(false);
				send_again.setEnabled(false);
				textview6.setVisibility(View.GONE);
				progressbar1.setVisibility(View.VISIBLE);
			}
		});

		otp1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence _charSequence, int _start, int _before, int _count) {
				String str = _charSequence.toString();
				EditText current = findViewById(R.id.otp1);
				EditText next = findViewById(R.id.otp2);
				// Moves focus to the next box once this one holds exactly one character; the first
				// box has no previous box to fall back to.
				if (str.length() == 1){
					next.requestFocus();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence _charSequence, int _start, int _count, int _after) {
				
			}

			@Override
			public void afterTextChanged(Editable _editable) {
				
			}
		});

		otp2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence _charSequence, int _start, int _before, int _count) {
				String str = _charSequence.toString();
				EditText previous = findViewById(R.id.otp1);
				EditText next = findViewById(R.id.otp3);
				// Middle boxes move forward on one character and back to the previous box when
				// cleared, so backspace walks left through the code.
				if (str.length() == 1){
					next.requestFocus();
				}
				if (str.length() == 0){
					previous.requestFocus();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence _charSequence, int _start, int _count, int _after) {
				
			}

			@Override
			public void afterTextChanged(Editable _editable) {
				
			}
		});

		otp3.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence _charSequence, int _start, int _before, int _count) {
				String str = _charSequence.toString();
				EditText previous = findViewById(R.id.otp2);
				EditText next = findViewById(R.id.otp4);
				if (str.length() == 1){
					next.requestFocus();
				}
				if (str.length() == 0){
					previous.requestFocus();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence _charSequence, int _start, int _count, int _after) {
				
			}

			@Override
			public void afterTextChanged(Editable _editable) {
				
			}
		});

		otp4.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence _charSequence, int _start, int _before, int _count) {
				String str = _charSequence.toString();
				EditText previous = findViewById(R.id.otp3);
				EditText next = findViewById(R.id.otp5);
				if (str.length() == 1){
					next.requestFocus();
				}
				if (str.length() == 0){
					previous.requestFocus();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence _charSequence, int _start, int _count, int _after) {
				
			}

			@Override
			public void afterTextChanged(Editable _editable) {
				
			}
		});

		otp5.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence _charSequence, int _start, int _before, int _count) {
				String str = _charSequence.toString();
				EditText previous = findViewById(R.id.otp4);
				EditText next = findViewById(R.id.otp6);
				if (str.length() == 1){
					next.requestFocus();
				}
				if (str.length() == 0){
					previous.requestFocus();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence _charSequence, int _start, int _count, int _after) {
				
			}

			@Override
			public void afterTextChanged(Editable _editable) {
				
			}
		});

		otp6.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence _charSequence, int _start, int _before, int _count) {
				String str = _charSequence.toString();
				EditText previous = findViewById(R.id.otp5);
				// Clearing the last box steps back to otp5 and turns login off.
				if (str.length() == 0){
					previous.requestFocus();
					login.setEnabled(false);
					login.setAlpha((float)(0.5d));
				}
				// Login turns on only when all six boxes hold exactly one character. The check
				// runs only when otp6 changes, so the last box has to be filled after the others
				// for it to fire.
				if (str.length() == 1 && previous.getText().toString().length() == 1 && otp4.getText().toString().length() == 1 && otp3.getText().toString().length() == 1 && otp2.getText().toString().length() == 1 && otp1.getText().toString().length() == 1){
					login.setEnabled(true);
					login.setAlpha((float)(1d));
				}
				else {
					login.setEnabled(false);
					login.setAlpha((float)(0.5d));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence _charSequence, int _start, int _count, int _after) {
				
			}

			@Override
			public void afterTextChanged(Editable _editable) {
				
			}
		});

		textview13.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Returns to the number panel: re-enables the field, fades the code panel out,
				// then swaps visibility after 300 ms and fades the number panel in.
				number.setEnabled(true);
				_animation_go(all_code);
				// Drops any swap still pending so it cannot run after this one and show the wrong
				// panel.
				animation_timer.cancel();
				animation_timer = new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								alfa.cancel();
								position.cancel();
								_animation_come(all_num);
								all_num.setVisibility(View.VISIBLE);
								all_code.setVisibility(View.GONE);
							}
						});
					}
				};
				// 300 ms matches the animation duration, so the swap happens once the fade-out has
				// finished.
				_timer.schedule(animation_timer, 300);
			}
		});

		send_again.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Resend posts the same "send" method as the first send and uses the same
				// listener, so a success restarts the countdown from 120.
				sent_number = number.getText().toString();
				send_prams.clear();
				send_prams.put("number", "0".concat(number.getText().toString()));
				send_prams.put("method", "send");
				send.setParams(send_prams, RequestNetworkController.REQUEST_PARAM);
				send.startRequestNetwork("POST", "https://school.example/app/SendCode.php", "", _send_request_listener);
				textview10.setVisibility(View.GONE);
				sending.setVisibility(View.VISIBLE);
				send_code.setEnabled(false);
				number.setEnabled(false);
			}
		});

		// Handles code-send replies. On "success" it starts the countdown and switches to the code
		// panel. Otherwise it shows the server's "message" and "error" and stays on the number
		// panel.
		_send_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				final String _response = _param2;
				try{
					// The reply must be a JSON object with a "status" key; invalid JSON or a
					// missing key throws and is handled like a connection error.
					send_results = new Gson().fromJson(_response, new TypeToken<HashMap<String, Object>>(){}.getType());
					if (send_results.get("status").toString().equals("success")) {
						SketchwareUtil.showMessage(getApplicationContext(), "کد ارسال شد");
						send_again.setEnabled(false);
						sending.setVisibility(View.GONE);
						textview10.setVisibility(View.VISIBLE);
						// The label starts at 120 and reads 119 after the first one-second tick.
						send_timer = 120;
						send_again.setText("ارسال مجدد: ".concat(String.valueOf((long)(send_timer))));
						send_again.setTextColor(0xff757575);
						// A countdown still running from an earlier send stops here.
						try{repeater.cancel();
							timer.cancel();
						}catch(Exception e){
							
						}
						repeater = new TimerTask() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										send_timer--;
										send_again.setText("ارسال مجدد: ".concat(String.valueOf((long)(send_timer))));
										waiting = true;
									}
								});
							}
						};
						// Ticks every 1000 ms after a 1000 ms delay, so its 120 ticks span the
						// same 120000 ms as the expiry task below.
						_timer.scheduleAtFixedRate(repeater, 1000, 1000);
						timer = new TimerTask() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										send_again.setEnabled(true);
										send_again.setText("ارسال مجدد");
										// Stops the ticks so they no longer overwrite the resend
										// label set just above.
										repeater.cancel();
										waiting = false;
										send_again.setTextColor(0xff039be5);
									}
								});
							}
						};
						_timer.schedule(timer, 120000);
						// The try guards the first send, when no panel-swap task exists yet.
						try{animation_timer.cancel();
						}catch(Exception e){
							
						}
						// Fades the number panel out, then after 300 ms shows the code panel and
						// fades it in.
						_animation_go(all_num);
						animation_timer = new TimerTask() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										alfa.cancel();
										position.cancel();
										all_code.setVisibility(View.VISIBLE);
										all_num.setVisibility(View.GONE);
										_animation_come(all_code);
									}
								});
							}
						};
						_timer.schedule(animation_timer, 300);
					}
					else {
						// A failed send reads "message" for the toast and "error" for the error
						// box; if either key is missing, the exception goes to onErrorResponse.
						SketchwareUtil.showMessage(getApplicationContext(), send_results.get("message").toString());
						all_num.setVisibility(View.VISIBLE);
						all_code.setVisibility(View.GONE);
						error_box.setVisibility(View.VISIBLE);
						error_text.setText(send_results.get("error").toString());
						send_code.setEnabled(true);
						number.setEnabled(true);
						sending.setVisibility(View.GONE);
						textview10.setVisibility(View.VISIBLE);
					}
				} catch (Exception e){
					// Parse failures and missing keys fall through to the same recovery as a
					// failed connection.
					onErrorResponse(_param1, _param2);
				}
			}

			@Override
			public void onErrorResponse(String _param1, String _param2) {
				// Restores the send button and number field so the user can retry.
				SketchwareUtil.showMessage(getApplicationContext(), "خطا در برقراری ارتباط");
				sending.setVisibility(View.GONE);
				textview10.setVisibility(View.VISIBLE);
				send_code.setEnabled(true);
				number.setEnabled(true);
			}
		};

		// A "success" lookup means the number already belongs to a student, so it is refused. A
		// "number error" message means it is free, so a code is requested. Any other reply, or one
		// that fails to parse, closes the app's task with finishAffinity.
		_find_id_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				final String _response = _param2;
				try{
					find_id_results = new Gson().fromJson(_response, new TypeToken<HashMap<String, Object>>(){}.getType());
					if (find_id_results.get("status").toString().equals("success")) {
						SketchwareUtil.showMessage(getApplicationContext(), "شماره در سیستم موجود است.");
						textview10.setVisibility(View.VISIBLE);
						sending.setVisibility(View.GONE);
						send_code.setEnabled(true);
						number.setEnabled(true);
					}
					else {
						if (find_id_results.get("message").toString().equals("number error")) {
							send_prams.clear();
							// Spaces are removed here before the number is sent, so "912 345 6789"
							// goes out as "09123456789".
							send_prams.put("number", "0".concat(number.getText().toString().replace(" ", "")));
							send_prams.put("method", "send");
							send.setParams(send_prams, RequestNetworkController.REQUEST_PARAM);
							send.startRequestNetwork("POST", "https://school.example/app/SendCode.php", "", _send_request_listener);
							textview10.setVisibility(View.GONE);
							sending.setVisibility(View.VISIBLE);
							send_code.setEnabled(false);
							number.setEnabled(false);
						}
						else {
							SketchwareUtil.showMessage(getApplicationContext(), "unknown error");
							finishAffinity();
						}
					}
				} catch (Exception e){
					SketchwareUtil.showMessage(getApplicationContext(), "USER access or PHP error");
					finishAffinity();
				}
			}

			@Override
			public void onErrorResponse(String _param1, String _param2) {
				
			}
		};

		_verify_code_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				final String _response = _param2;
				try{
					verify_results = new Gson().fromJson(_response, new TypeToken<HashMap<String, Object>>(){}.getType());
					// A verified code leads straight to the update request. It sends "MngId" "2",
					// the stored auth id, the name and father-name extras, and the new number.
					if (verify_results.get("status").toString().equals("success")) {
						edit_prams.clear();
						edit_prams.put("MngId", "2");
						// An absent "auth" key yields an empty studentId.
						edit_prams.put("studentId", auth_.getString("auth", ""));
						edit_prams.put("studentFullName", getIntent().getStringExtra("StdName"));
						edit_prams.put("fatherName", getIntent().getStringExtra("StdFatherName"));
						edit_prams.put("number", "0".concat(number.getText().toString()));
						edit_info.setParams(edit_prams, RequestNetworkController.REQUEST_BODY);
						edit_info.startRequestNetwork("POST", "https://school.example/app/query/procedures/updateStudent.php", "", _edit_info_request_listener);
					}
					else {
						// While the countdown runs only the code view is re-enabled; the number
						// field, send and resend stay locked until the expiry task frees resend.
						if (waiting) {
							otp_view.setEnabled(true);
						}
						else {
							otp_view.setEnabled(true);
							number.setEnabled(true);
							send_code.setEnabled(true);
							send_again.setEnabled(true);
						}
						// Swaps the spinner back for the login label so the user can try another
						// code.
						progressbar1.setVisibility(View.GONE);
						textview6.setVisibility(View.VISIBLE);
					}
				} catch (Exception e){
					onErrorResponse(_param1, _param2);
				}
			}

			@Override
			public void onErrorResponse(String _param1, String _param2) {
				SketchwareUtil.showMessage(getApplicationContext(), "خطا در برقراری ارتباط");
				// Connection failures follow the same rule as a rejected code: the code view
				// always comes back, and the other controls only when no countdown is running.
				otp_view.setEnabled(true);
				if (!waiting) {
					number.setEnabled(true);
					send_code.setEnabled(true);
					send_again.setEnabled(true);
				}
				progressbar1.setVisibility(View.GONE);
				textview6.setVisibility(View.VISIBLE);
			}
		};

		_edit_info_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				final String _response = _param2;
				try{
					// The map is then replaced by the parsed reply, so the clear only empties the
					// previous object.
					edit_results.clear();
					edit_results = new Gson().fromJson(_response, new TypeToken<HashMap<String, Object>>(){}.getType());
					// Any reply that parses and has a "message" shows it and moves on to
					// MainActivity, whatever its status.
					SketchwareUtil.showMessage(getApplicationContext(), edit_results.get("message").toString());
					go.setClass(getApplicationContext(), MainActivity.class);
					startActivity(go);
					// finish removes this screen, so back from MainActivity does not return here.
					finish();
				} catch (Exception e){
					SketchwareUtil.showMessage(getApplicationContext(), "unknow error! according to\nEditInfo.EditInfoActivity();");
				}
			}

			@Override
			public void onErrorResponse(String _param1, String _param2) {
				
			}
		};
	}

	private void initializeLogic() {
		// Starting look: rounded light boxes with no stroke; def gets a darker grey fill.
		number_box.setBackground(new GradientDrawable() { public GradientDrawable getIns(int radius, int strokeWidth, int strokeColor, int fillColor) { setCornerRadius(radius); setStroke(strokeWidth, strokeColor); setColor(fillColor); return this; } }.getIns(25, 0, 0xffeeeeee, 0xfff5f5f5));
		sub_num_box.setBackground(new GradientDrawable() { public GradientDrawable getIns(int radius, int strokeWidth, int strokeColor, int fillColor) { setCornerRadius(radius); setStroke(strokeWidth, strokeColor); setColor(fillColor); return this; } }.getIns(25, 0, 0xffeeeeee, 0xfff5f5f5));
		send_code.setBackground(new GradientDrawable() { public GradientDrawable getIns(int radius, int strokeWidth, int strokeColor, int fillColor) { setCornerRadius(radius); setStroke(strokeWidth, strokeColor); setColor(fillColor); return this; } }.getIns(25, 0, 0xffeeeeee, 0xfff5f5f5));
		login.setBackground(new GradientDrawable() { public GradientDrawable getIns(int radius, int strokeWidth, int strokeColor, int fillColor) { setCornerRadius(radius); setStroke(strokeWidth, strokeColor); setColor(fillColor); return this; } }.getIns(25, 0, 0xffeeeeee, 0xfff5f5f5));
		def.setBackground(new GradientDrawable() { public GradientDrawable getIns(int radius, int strokeWidth, int strokeColor, int fillColor) { setCornerRadius(radius); setStroke(strokeWidth, strokeColor); setColor(fillColor); return this; } }.getIns(25, 0, 0xffeeeeee, 0xff757575));
		error_box.setVisibility(View.INVISIBLE);
		warning_box.setVisibility(View.INVISIBLE);
		// Both buttons start disabled; the number watcher and the otp6 watcher are the only code
		// that enables them.
		send_code.setEnabled(false);
		login.setEnabled(false);
		sending.setVisibility(View.GONE);
		// Only the number panel shows at first, with both spinners hidden.
		progressbar1.setVisibility(View.GONE);
		all_num.setVisibility(View.VISIBLE);
		all_code.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the Timer drops the countdown, expiry and swap tasks so none touch views
		// after destroy.
		_timer.cancel();
	}

	/**
	 * Slides the view up from 200 px below its place while fading it from 0 to 1 over 300 ms. Each
	 * animator is cancelled first because the same two objects serve every transition.
	 */
	public void _animation_come(final View _view) {
		position.cancel();
		position.setTarget(_view);
		position.setPropertyName("translationY");
		position.setInterpolator(new DecelerateInterpolator());
		position.setDuration(300);
		position.setFloatValues(200, 0);
		position.start();
		alfa.cancel();
		alfa.setTarget(_view);
		alfa.setPropertyName("alpha");
		alfa.setInterpolator(new DecelerateInterpolator());
		alfa.setDuration(300);
		alfa.setFloatValues(0, 1);
		alfa.start();
	}

	/**
	 * Mirror of _animation_come: moves the view 200 px down and fades it from 1 to 0 over 300 ms,
	 * leaving it transparent until a swap replaces it.
	 */
	public void _animation_go(final View _view) {
		position.cancel();
		position.setTarget(_view);
		position.setPropertyName("translationY");
		position.setInterpolator(new DecelerateInterpolator());
		position.setDuration(300);
		position.setFloatValues(0, 200);
		position.start();
		alfa.cancel();
		alfa.setTarget(_view);
		alfa.setPropertyName("alpha");
		alfa.setInterpolator(new DecelerateInterpolator());
		alfa.setDuration(300);
		alfa.setFloatValues(1, 0);
		alfa.start();
	}

	@Deprecated
	public void showMessage(String _s) {
		// Short toast on the application context.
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
		return random.nextInt(_max - _min + 1) + _min;
	}

	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}

	@Deprecated
	public float getDip(int _input) {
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
