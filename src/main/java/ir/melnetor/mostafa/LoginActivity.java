/*
 * Runs a two-step phone sign-in: the user types a mobile number, the server sends a one-time code,
 * and the user types the six digits back for the server to check. One POST endpoint handles both
 * steps, told apart by a "method" parameter of "send" or "verify". A successful check chains a
 * third request that looks the number up. If a student id comes back, it is saved in shared
 * preferences and the main screen opens; if the number is unknown, sign-up opens with the number.
 * The number panel and the code panel swap with a 300 ms slide and fade, using two shared
 * animators and tasks on one Timer, which also runs a 120-second resend countdown whose waiting
 * flag decides which controls a failed check unlocks.
 */
package ir.melnetor.mostafa;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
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

public class LoginActivity extends AppCompatActivity {
	
	/**
	 * Single background thread for all delayed work here: the countdown ticks, the countdown end
	 * and the panel swaps. Each task body hops to the UI thread with runOnUiThread, so the fields
	 * and views it changes are only touched there. Cancelled in onDestroy.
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
	private TextView textview15;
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
	 * Serves both the send click and the resend click, with the same listener.
	 */
	private RequestNetwork send;
	private RequestNetwork.RequestListener _send_request_listener;
	private RequestNetwork verify_code;
	private RequestNetwork.RequestListener _verify_code_request_listener;
	private RequestNetwork find_id;
	private RequestNetwork.RequestListener _find_id_request_listener;
	/**
	 * Preferences file "auth_"; the find-student reply stores the student id here under key
	 * "auth".
	 */
	private SharedPreferences auth_;
	
	/**
	 * Asset path built by _changeActivityFont and read by overrideFonts, so it must be set before
	 * overrideFonts runs.
	 */
	private String fontName = "";
	private String typeace = "";
	private boolean email_error = false;
	/**
	 * Raw number field text at the moment a code was last sent, without the leading "0"; sign-up
	 * later receives "0" plus this value.
	 */
	private String sent_number = "";
	/**
	 * Reused by the send, resend and verify clicks; each clears it first so keys of the previous
	 * request, such as "code", don't carry into the next one.
	 */
	private HashMap<String, Object> send_prams = new HashMap<>();
	private HashMap<String, Object> send_results = new HashMap<>();
	private HashMap<String, Object> verify_results = new HashMap<>();
	private HashMap<String, Object> find_id_prams = new HashMap<>();
	private HashMap<String, Object> find_id_results = new HashMap<>();
	/**
	 * True from the first countdown tick after a successful send until the 120-second task fires.
	 * While true, a failed code check unlocks only the code panel, leaving number entry and resend
	 * locked.
	 */
	private boolean waiting = false;
	/**
	 * Seconds left before resend; set to 120 on a successful send and lowered by one each second
	 * on the UI thread.
	 */
	private double send_timer = 0;
	/**
	 * repeater ticks the countdown, timer ends it, animation_timer swaps the panels. A cancelled
	 * TimerTask can't be scheduled again, so every use creates a fresh instance.
	 */
	private TimerTask repeater;
	private TimerTask timer;
	private TimerTask animation_timer;
	/**
	 * Reused for both exits: to the main screen, or to sign-up with a "number" extra.
	 */
	private Intent logup = new Intent();
	private ObjectAnimator sizeX = new ObjectAnimator();
	private ObjectAnimator sizeY = new ObjectAnimator();
	/**
	 * position and alfa are shared by _animation_come and _animation_go; each call cancels and
	 * re-targets them, so only one view slides and fades at a time.
	 */
	private ObjectAnimator position = new ObjectAnimator();
	private ObjectAnimator alfa = new ObjectAnimator();
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.login);
		// initialize must come first: initializeLogic styles and sets the state of the views it
		// looks up.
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
		textview15 = findViewById(R.id.textview15);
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
		verify_code = new RequestNetwork(this);
		find_id = new RequestNetwork(this);
		auth_ = getSharedPreferences("auth_", Context.MODE_PRIVATE);
		
		// Sends the number with method "send": the server gets "0" plus the typed text with spaces
		// removed, e.g. "9123456789" goes as "09123456789". Button and field stay disabled until
		// the send listener unlocks them or switches panels.
		send_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				sent_number = number.getText().toString();
				send_prams.clear();
				send_prams.put("number", "0".concat(number.getText().toString().replace(" ", "")));
				send_prams.put("method", "send");
				send.setParams(send_prams, RequestNetworkController.REQUEST_PARAM);
				send.startRequestNetwork("POST", "https://backend.example/service/SendCode.php", "", _send_request_listener);
				textview10.setVisibility(View.GONE);
				sending.setVisibility(View.VISIBLE);
				send_code.setEnabled(false);
				number.setEnabled(false);
			}
		});
		
		// Checks the number on every edit and drives the send button. The first block picks error
		// or OK from the length; the second restyles the box from whichever of error_box or
		// warning_box is then visible.
		number.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence _param1, int _param2, int _param3, int _param4) {
				final String _charSeq = _param1.toString();
				
				// Empty field: error shown, send disabled. The stroke width 5 set here is replaced
				// by width 3 in the second block, because error_box is visible by then.
				if (_charSeq.equals("")) {
					number_box.setBackground(new GradientDrawable() {
						public GradientDrawable getIns(int _r, int _s, int _c, int _f) {
							setCornerRadius(_r);
							setStroke(_s, _c);
							setColor(_f);
							return this;
						}
					}.getIns(25, 5, 0xFFB71C1C, 0xFFF5F5F5));
					error_box.setVisibility(View.VISIBLE);
					error_text.setText("شماره خود را وارد کنید");
					send_code.setAlpha((float)0.5d);
					send_code.setEnabled(false);
				}
				else {
					// the number is entered without its leading zero, so exactly 10 digits are expected
					if (_charSeq.length() >= 10) {
						// With the check above, only a length of exactly 10 passes, and spaces
						// count as characters. E.g. "9123456789" (10) enables send, while
						// "91234567890" (11) falls to the else below.
						if (10 >= _charSeq.length()) {
							error_box.setVisibility(View.INVISIBLE);
							send_code.setEnabled(true);
							send_code.setAlpha((float)1d);
						}
						else {
							number_box.setBackground(new GradientDrawable() {
								public GradientDrawable getIns(int _r, int _s, int _c, int _f) {
									setCornerRadius(_r);
									setStroke(_s, _c);
									setColor(_f);
									return this;
								}
							}.getIns(25, 3, 0xFFB71C1C, 0xFFF5F5F5));
							error_box.setVisibility(View.VISIBLE);
							error_text.setText("شماره نامعتبر");
							send_code.setAlpha((float)0.5d);
							send_code.setEnabled(false);
						}
					}
					else {
						// Fewer than 10 characters, e.g. 9, is shown as invalid as well.
						number_box.setBackground(new GradientDrawable() {
							public GradientDrawable getIns(int _r, int _s, int _c, int _f) {
								setCornerRadius(_r);
								setStroke(_s, _c);
								setColor(_f);
								return this;
							}
						}.getIns(25, 3, 0xFFB71C1C, 0xFFF5F5F5));
						error_box.setVisibility(View.VISIBLE);
						error_text.setText("شماره نامعتبر");
						send_code.setAlpha((float)0.5d);
						send_code.setEnabled(false);
					}
				}
				// Second pass: the border follows the box now visible, red for an error, amber for
				// a warning, none otherwise.
				if (error_box.getVisibility() == View.VISIBLE) {
					number_box.setBackground(new GradientDrawable() {
						public GradientDrawable getIns(int _r, int _s, int _c, int _f) {
							setCornerRadius(_r);
							setStroke(_s, _c);
							setColor(_f);
							return this;
						}
					}.getIns(25, 3, 0xFFB71C1C, 0xFFF5F5F5));
					error_box.setVisibility(View.VISIBLE);
				}
				else {
					if (warning_box.getVisibility() == View.VISIBLE) {
						number_box.setBackground(new GradientDrawable() {
							public GradientDrawable getIns(int _r, int _s, int _c, int _f) {
								setCornerRadius(_r);
								setStroke(_s, _c);
								setColor(_f);
								return this;
							}
						}.getIns(25, 3, 0xFFF9A825, 0xFFF5F5F5));
						warning_box.setVisibility(View.VISIBLE);
					}
					else {
						// Neutral look: no stroke, and both boxes hidden.
						number_box.setBackground(new GradientDrawable() {
							public GradientDrawable getIns(int _r, int _s, int _c, int _f) {
								setCornerRadius(_r);
								setStroke(_s, _c);
								setColor(_f);
								return this;
							}
						}.getIns(25, 0, 0xFFEEEEEE, 0xFFF5F5F5));
						warning_box.setVisibility(View.INVISIBLE);
						error_box.setVisibility(View.INVISIBLE);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence _param1, int _param2, int _param3, int _param4) {
				
			}
			
			@Override
			public void afterTextChanged(Editable _param1) {
				
			}
		});
		
		// Checks the code with method "verify", the number as "0" plus the field text, and the six
		// boxes joined in order otp1 to otp6, e.g. 1,2,3,4,5,6 gives "123456". Controls stay
		// locked and the spinner shows until the verify listener answers.
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				send_prams.clear();
				send_prams.put("number", "0".concat(number.getText().toString()));
				send_prams.put("method", "verify");
				send_prams.put("code", otp1.getText().toString().concat(otp2.getText().toString().concat(otp3.getText().toString().concat(otp4.getText().toString().concat(otp5.getText().toString().concat(otp6.getText().toString()))))));
				verify_code.setParams(send_prams, RequestNetworkController.REQUEST_PARAM);
				verify_code.startRequestNetwork("POST", "https://backend.example/service/SendCode.php", "", _verify_code_request_listener);
				send_code.setEnabled(false);
				number.setEnabled(false);
				otp_view.setEnabled(false);
				send_again.setEnabled(false);
				textview6.setVisibility(View.GONE);
				progressbar1.setVisibility(View.VISIBLE);
			}
		});
		
		// Each code box takes one digit, and typing it moves focus to the next box. otp1 has no
		// previous box, so emptying it leaves focus where it is.
		otp1.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence _param1, int _param2, int _param3, int _param4) {
				final String _charSeq = _param1.toString();
				final EditText next = findViewById(R.id.otp2);
				if (_charSeq.length() == 1) {
					next.requestFocus();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence _param1, int _param2, int _param3, int _param4) {
				
			}
			
			@Override
			public void afterTextChanged(Editable _param1) {
				
			}
		});
		
		// Middle boxes work both ways: one character moves focus forward, and emptying the box
		// moves it back, so backspace walks left across the boxes.
		otp2.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence _param1, int _param2, int _param3, int _param4) {
				final String _charSeq = _param1.toString();
				final EditText back = findViewById(R.id.otp1);
				final EditText next = findViewById(R.id.otp3);
				if (_charSeq.length() == 1) {
					next.requestFocus();
				}
				if (_charSeq.length() == 0) {
					back.requestFocus();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence _param1, int _param2, int _param3, int _param4) {
				
			}
			
			@Override
			public void afterTextChanged(Editable _param1) {
				
			}
		});
		
		otp3.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence _param1, int _param2, int _param3, int _param4) {
				final String _charSeq = _param1.toString();
				final EditText next = findViewById(R.id.otp4);
				final EditText back = findViewById(R.id.otp2);
				if (_charSeq.length() == 1) {
					next.requestFocus();
				}
				if (_charSeq.length() == 0) {
					back.requestFocus();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence _param1, int _param2, int _param3, int _param4) {
				
			}
			
			@Override
			public void afterTextChanged(Editable _param1) {
				
			}
		});
		
		otp4.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence _param1, int _param2, int _param3, int _param4) {
				final String _charSeq = _param1.toString();
				final EditText back = findViewById(R.id.otp3);
				final EditText next = findViewById(R.id.otp5);
				if (_charSeq.length() == 1) {
					next.requestFocus();
				}
				if (_charSeq.length() == 0) {
					back.requestFocus();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence _param1, int _param2, int _param3, int _param4) {
				
			}
			
			@Override
			public void afterTextChanged(Editable _param1) {
				
			}
		});
		
		otp5.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence _param1, int _param2, int _param3, int _param4) {
				final String _charSeq = _param1.toString();
				final EditText back = findViewById(R.id.otp4);
				final EditText next = findViewById(R.id.otp6);
				if (_charSeq.length() == 1) {
					next.requestFocus();
				}
				if (_charSeq.length() == 0) {
					back.requestFocus();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence _param1, int _param2, int _param3, int _param4) {
				
			}
			
			@Override
			public void afterTextChanged(Editable _param1) {
				
			}
		});
		
		// Last box: there is no box after it, so instead it decides whether login is enabled. That
		// decision is made only when otp6 changes.
		otp6.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence _param1, int _param2, int _param3, int _param4) {
				final String _charSeq = _param1.toString();
				final EditText back = findViewById(R.id.otp5);
				if (_charSeq.length() == 0) {
					back.requestFocus();
					login.setEnabled(false);
					login.setAlpha((float)0.5d);
				}
				if (_charSeq.length() == 1) {
					// back is otp5, so this condition requires each of the six boxes to hold
					// exactly one character before login turns on.
					if ((((((back.getText().toString().length() == 1) && (otp4.getText().toString().length() == 1)) && (otp3.getText().toString().length() == 1)) && (otp2.getText().toString().length() == 1)) && (otp1.getText().toString().length() == 1))) {
						login.setEnabled(true);
						login.setAlpha((float)1d);
					}
					else {
						login.setEnabled(false);
						login.setAlpha((float)0.5d);
					}
				}
				else {
					login.setEnabled(false);
					login.setAlpha((float)0.5d);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence _param1, int _param2, int _param3, int _param4) {
				
			}
			
			@Override
			public void afterTextChanged(Editable _param1) {
				
			}
		});
		
		// Goes back to the number step: unlocks the field, fades the code panel out, and 300 ms
		// later, matching the animation length, hides it and brings the number panel in.
		textview13.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				number.setEnabled(true);
				_animation_go(all_code);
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
								// Visibility changes only after the fade-out, so the old panel
								// doesn't vanish mid-animation.
								all_num.setVisibility(View.VISIBLE);
								all_code.setVisibility(View.GONE);
							}
						});
					}
				};
				_timer.schedule(animation_timer, 300);
			}
		});
		
		// Resend: same request as the send button, except the number goes as "0" plus the field
		// text without removing spaces. The send listener disables it on success, and the
		// 120-second task enables it again.
		send_again.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				sent_number = number.getText().toString();
				send_prams.clear();
				send_prams.put("number", "0".concat(number.getText().toString()));
				send_prams.put("method", "send");
				send.setParams(send_prams, RequestNetworkController.REQUEST_PARAM);
				send.startRequestNetwork("POST", "https://backend.example/service/SendCode.php", "", _send_request_listener);
				textview10.setVisibility(View.GONE);
				sending.setVisibility(View.VISIBLE);
				send_code.setEnabled(false);
				number.setEnabled(false);
			}
		});
		
		// These listeners are assigned after the click handlers above. That works because those
		// handlers read the listener fields at click time, not when they are created.
		_send_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				final String _response = _param2;
				try {
					// A body that isn't JSON, or lacks "status", throws inside this try and ends
					// in the catch below as a failed request.
					send_results = new Gson().fromJson(_response, new TypeToken<HashMap<String, Object>>(){}.getType());{
						// Success: start the 120-second resend countdown and switch from the
						// number panel to the code panel.
						if (send_results.get("status").toString().equals("success")) {
							SketchwareUtil.showMessage(getApplicationContext(), "کد ارسال شد");
							send_again.setEnabled(false);
							sending.setVisibility(View.GONE);
							textview10.setVisibility(View.VISIBLE);
							// The label shows 120 at once, then 119 one second later, and so on.
							send_timer = 120;
							send_again.setText("ارسال مجدد: ".concat(String.valueOf((long)(send_timer))));
							send_again.setTextColor(0xFF757575);
							// A countdown still running from an earlier send stops here.
							try {
								repeater.cancel();
								timer.cancel();
							}catch (Exception e){}
							// Ticks every second starting one second from now. waiting only
							// becomes true on the first tick, so a failed check within that first
							// second still unlocks everything.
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
							_timer.scheduleAtFixedRate(repeater, 1000, 1000);
							// Fires once at 120000 ms, the moment of the 120th tick: it enables
							// resend, stops the ticking and clears waiting.
							timer = new TimerTask() {
								@Override
								public void run() {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											send_again.setEnabled(true);
											send_again.setText("ارسال مجدد");
											repeater.cancel();
											waiting = false;
											send_again.setTextColor(0xFF039BE5);
										}
									});
								}
							};
							_timer.schedule(timer, 120000);
							// A pending panel swap is cancelled before a new one is scheduled; on
							// the first send animation_timer is still null, and the try absorbs
							// that.
							try {
								animation_timer.cancel();
							}catch (Exception e){}
							// Fade the number panel out now; after 300 ms swap the visibility and
							// bring the code panel in.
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
							// Any other status: the server's "message" is toasted and its "error"
							// text shown under the field, and a missing key throws into the catch
							// below. The number panel stays in front and input is unlocked.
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
					}
				}catch (Exception e){
					onErrorResponse(_param1, _param2);
				}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				// Shared by network failures and by replies the success path couldn't read; it
				// unlocks number entry and leaves send_again as it is.
				SketchwareUtil.showMessage(getApplicationContext(), "خطا در برقراری ارتباط");
				textview10.setVisibility(View.VISIBLE);
				sending.setVisibility(View.GONE);
				send_code.setEnabled(true);
				number.setEnabled(true);
			}
		};
		
		// Handles the code check. On success it opens no screen itself and chains the find-student
		// request instead.
		_verify_code_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				final String _response = _param2;
				try {
					verify_results = new Gson().fromJson(_response, new TypeToken<HashMap<String, Object>>(){}.getType());{
						// "message" is read before "status", so a reply without "message" throws
						// here and ends in the catch below as a failed request.
						SketchwareUtil.showMessage(getApplicationContext(), verify_results.get("message").toString());
						if (verify_results.get("status").toString().equals("success")) {
							find_id_prams.clear();
							find_id_prams.put("number", "0".concat(number.getText().toString()));
							// Unlike the send and verify calls, this request passes its map with
							// REQUEST_BODY rather than REQUEST_PARAM.
							find_id.setParams(find_id_prams, RequestNetworkController.REQUEST_BODY);
							find_id.startRequestNetwork("POST", "https://backend.example/service/query/find_student_by_number.php", "", _find_id_request_listener);
						}
						else {
							// Wrong code during the countdown: only the code boxes unlock. After
							// the countdown: number, send and resend unlock as well.
							if (waiting) {
								otp_view.setEnabled(true);
							}
							else {
								otp_view.setEnabled(true);
								number.setEnabled(true);
								send_code.setEnabled(true);
								send_again.setEnabled(true);
							}
							progressbar1.setVisibility(View.GONE);
							textview6.setVisibility(View.VISIBLE);
						}
					}
				}catch (Exception e){
					onErrorResponse(_param1, _param2);
				}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				SketchwareUtil.showMessage(getApplicationContext(), "خطا در برقراری ارتباط");
				// The code can be checked again, as after a wrong code.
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
		
		// Last step after a verified code. Every failure except an unknown number closes the whole
		// task with finishAffinity.
		_find_id_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				final String _response = _param2;
				try {
					find_id_results = new Gson().fromJson(_response, new TypeToken<HashMap<String, Object>>(){}.getType());{
						if (find_id_results.get("status").toString().equals("success")) {
							try {
								// commit writes synchronously, so the id is stored before the main
								// screen starts. A missing "studentId" or "message" throws into
								// the inner catch.
								auth_.edit().putString("auth", find_id_results.get("studentId").toString()).commit();
								SketchwareUtil.showMessage(getApplicationContext(), find_id_results.get("message").toString());
								logup.setClass(getApplicationContext(), MainActivity.class);
								startActivity(logup);
								finish();
							}catch (Exception e){
								SketchwareUtil.showMessage(getApplicationContext(), "gotID error");
								finishAffinity();
							}
						}
						else {
							// "number error" is treated as "no student with this number" and leads
							// to sign-up. sent_number holds the number field text captured when the
							// code was sent, so the extra is "0" plus that text.
							if (find_id_results.get("message").toString().equals("number error")) {
								logup.putExtra("number", "0".concat(sent_number));
								logup.setClass(getApplicationContext(), LogupActivity.class);
								startActivity(logup);
								_fade_translate();
								finish();
							}
							else {
								SketchwareUtil.showMessage(getApplicationContext(), "unknown error");
								finishAffinity();
							}
						}
					}
				}catch (Exception e){
					// Reached when the reply isn't JSON or lacks "status" or "message".
					SketchwareUtil.showMessage(getApplicationContext(), "USER access or PHP error");
					finishAffinity();
				}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				SketchwareUtil.showMessage(getApplicationContext(), "network error");
				finishAffinity();
			}
		};
	}
	
	/**
	 * Starting state: only the number panel shows, both message boxes hidden, send and login
	 * disabled until their watchers enable them, and both spinners hidden.
	 */
	private void initializeLogic() {
		_changeActivityFont("font_1");
		// Each getIns call takes corner radius, stroke width, stroke color and fill, in that
		// order; a stroke width of 0 draws no border.
		number_box.setBackground(new GradientDrawable() {
			public GradientDrawable getIns(int _r, int _s, int _c, int _f) {
				setCornerRadius(_r);
				setStroke(_s, _c);
				setColor(_f);
				return this;
			}
		}.getIns(25, 0, 0xFFEEEEEE, 0xFFF5F5F5));
		sub_num_box.setBackground(new GradientDrawable() {
			public GradientDrawable getIns(int _r, int _s, int _c, int _f) {
				setCornerRadius(_r);
				setStroke(_s, _c);
				setColor(_f);
				return this;
			}
		}.getIns(25, 0, 0xFFEEEEEE, 0xFFF5F5F5));
		send_code.setBackground(new GradientDrawable() {
			public GradientDrawable getIns(int _r, int _s, int _c, int _f) {
				setCornerRadius(_r);
				setStroke(_s, _c);
				setColor(_f);
				return this;
			}
		}.getIns(25, 0, 0xFFEEEEEE, 0xFFF5F5F5));
		login.setBackground(new GradientDrawable() {
			public GradientDrawable getIns(int _r, int _s, int _c, int _f) {
				setCornerRadius(_r);
				setStroke(_s, _c);
				setColor(_f);
				return this;
			}
		}.getIns(25, 0, 0xFFEEEEEE, 0xFFF5F5F5));
		def.setBackground(new GradientDrawable() {
			public GradientDrawable getIns(int _r, int _s, int _c, int _f) {
				setCornerRadius(_r);
				setStroke(_s, _c);
				setColor(_f);
				return this;
			}
		}.getIns(25, 0, 0xFFEEEEEE, 0xFF757575));
		error_box.setVisibility(View.INVISIBLE);
		warning_box.setVisibility(View.INVISIBLE);
		// Stays disabled until the number watcher sees exactly 10 characters.
		send_code.setEnabled(false);
		login.setEnabled(false);
		sending.setVisibility(View.GONE);
		progressbar1.setVisibility(View.GONE);
		all_num.setVisibility(View.VISIBLE);
		all_code.setVisibility(View.GONE);
	}
	
	@Override
	public void onBackPressed() {
		// Back closes this activity and every activity below it in the task instead of returning
		// to a previous screen.
		finishAffinity();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the pending countdown and panel-swap tasks, so no further scheduled task runs
		// after the activity is gone.
		_timer.cancel();
	}
	
	public void _changeActivityFont(final String _fontname) {
		// E.g. "font_1" becomes "fonts/font_1.ttf", read from assets.
		fontName = "fonts/".concat(_fontname.concat(".ttf"));
		overrideFonts(this, getWindow().getDecorView());
	}
	/**
	 * Walks the view tree depth first: a ViewGroup recurses into each child, and a text view leaf
	 * gets the typeface. Any failure, such as a missing asset, shows a toast instead of throwing.
	 */
	private void overrideFonts(final Context _c, final View _v) {
		try {
			Typeface _font = Typeface.createFromAsset(getAssets(), fontName);
			if (_v instanceof ViewGroup) {
				ViewGroup _vg = (ViewGroup) _v;
				for (int _i = 0; _i < _vg.getChildCount(); _i++) {
					View _child = _vg.getChildAt(_i);
					overrideFonts(_c, _child);
				}
			} else if (_v instanceof TextView ) {
				((TextView) _v).setTypeface(_font);
			} else if (_v instanceof EditText ) {
				((EditText) _v).setTypeface(_font);
			} else if (_v instanceof Button ) {
				((Button) _v).setTypeface(_font);
			}
		} catch (Exception e) {
			SketchwareUtil.showMessage(getApplicationContext(), "Error Loading Font");
		}
	}
	
	
	/**
	 * Called right after startActivity, so the default transition to the next screen becomes a
	 * fade.
	 */
	public void _fade_translate() {
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	
	/**
	 * Builds a diagonal gradient from _top at the top-left to _bottom at the bottom-right, with a
	 * stroke and four corner radii, and wraps it in a ripple of color _ripple. Every color string
	 * goes through Color.parseColor, which throws IllegalArgumentException on an unknown format.
	 */
	public void _UI_GradientLR(final View _view, final String _top, final String _bottom, final double _corner_top_left, final double _corner_top_right, final double _corner_bottom_left, final double _corner_bottom_right, final double _stroke, final String _stroke_color, final double _elevation, final String _ripple) {
		android.graphics.drawable.GradientDrawable MainBack = new android.graphics.drawable.GradientDrawable(android.graphics.drawable.GradientDrawable.Orientation.TL_BR,
		new int[] {Color.parseColor( _top), Color.parseColor( _bottom)});
		MainBack.setStroke((int) _stroke, Color.parseColor(_stroke_color));
		// Radii go in pairs clockwise from top-left, so _corner_bottom_right comes before
		// _corner_bottom_left.
		MainBack.setCornerRadii(new float[]{(float)_corner_top_left,(float)_corner_top_left,
		(float)_corner_top_right,(float)_corner_top_right,(float)_corner_bottom_right,(float)_corner_bottom_right,(float)_corner_bottom_left,(float)_corner_bottom_left});
		// Elevation is cast to int, so 2.7 becomes 2.
		_view.setElevation((int)_elevation);
		// A single empty state set matches every state, so the ripple has the same color whatever
		// state the view is in.
		android.content.res.ColorStateList colorStateList = new android.content.res.ColorStateList(
		new int[][]{new int[]{}},
		new int[]{Color.parseColor(_ripple)});
		android.graphics.drawable.RippleDrawable rp = new android.graphics.drawable.RippleDrawable(colorStateList, MainBack, null);
		_view.setBackground(rp);
	}
	
	
	/**
	 * Slides the view up from 200 px below its place to 0 while fading alpha from 0 to 1 over 300
	 * ms; the delayed panel swaps use the same 300 ms.
	 */
	public void _animation_come(final View _tar) {
		position.cancel();
		position.setTarget(_tar);
		position.setPropertyName("translationY");
		position.setInterpolator(new DecelerateInterpolator());
		position.setDuration(300);
		position.setFloatValues(200, 0);
		position.start();
		alfa.cancel();
		alfa.setTarget(_tar);
		alfa.setPropertyName("alpha");
		alfa.setInterpolator(new DecelerateInterpolator());
		alfa.setDuration(300);
		alfa.setFloatValues(0, 1);
		alfa.start();
	}
	
	
	/**
	 * Reverse of _animation_come: slides down 200 px and fades to transparent. The view stays laid
	 * out, so callers hide it afterwards.
	 */
	public void _animation_go(final View _tar) {
		position.cancel();
		position.setTarget(_tar);
		position.setPropertyName("translationY");
		position.setInterpolator(new DecelerateInterpolator());
		position.setDuration(300);
		position.setFloatValues(0, 200);
		position.start();
		alfa.cancel();
		alfa.setTarget(_tar);
		alfa.setPropertyName("alpha");
		alfa.setInterpolator(new DecelerateInterpolator());
		alfa.setDuration(300);
		alfa.setFloatValues(1, 0);
		alfa.start();
	}
	
	
	/**
	 * Tints the ImageView's current drawable with the parsed color; SRC_IN keeps the drawable's
	 * shape and replaces its colors.
	 */
	public void _Add(final String _c, final ImageView _i) {
		_i.getDrawable().setColorFilter(Color.parseColor(_c), PorterDuff.Mode.SRC_IN);
	}
	
	
	/**
	 * Short toast shown with the application context.
	 */
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Position in the window, not on the screen; index 0 is x and index 1 is y.
	 */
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
	
	/**
	 * Inclusive at both ends: min 1 and max 6 give nextInt(6), which is 0 to 5, plus 1, so 1 to 6.
	 * max must be at least min, since nextInt throws for a bound of 0 or less.
	 */
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	/**
	 * The sparse array can keep entries with value false for positions that were unchecked, so
	 * only true entries are kept; positions come back as doubles.
	 */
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
	
	/**
	 * Converts dp to pixels with the display density, e.g. 10 dp at density 2.0 gives 20 px.
	 */
	@Deprecated
	public float getDip(int _input) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	/**
	 * Width in pixels from the current display metrics.
	 */
	@Deprecated
	public int getDisplayWidthPixels() {
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels() {
		return getResources().getDisplayMetrics().heightPixels;
	}
}
