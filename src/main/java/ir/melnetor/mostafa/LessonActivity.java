/*
 * Plays a lesson of audio items one at a time, and opens the next item only after the current one
 * has been played through a counted number of passes. The item list comes in as a JSON extra and
 * is shared by the player logic and the list adapter, which highlights the row at index `list`.
 * Arrow clicks move `list` within the items already reached, and the play button and seek bar act
 * on the current player. A 1 ms timer task started in onStart does the rest on the UI thread: it
 * advances the bar, counts passes in textview2, replaces the player when the item changes, and
 * shows a completion sheet once `opened` reaches the item count. onPause cancels that task and
 * onDestroy cancels the timer and releases the player.
 */
package ir.melnetor.mostafa;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class LessonActivity extends AppCompatActivity {
	
	/**
	 * One background thread runs the `update` task. Once onDestroy cancels it, a Timer rejects new
	 * tasks.
	 */
	private Timer _timer = new Timer();
	
	private double PlayStop = 0;
	/**
	 * Length of the current track in ms as the player reports it. It is copied into the seek bar's
	 * maximum.
	 */
	private double song = 0;
	private String vUrl = "";
	private String vFilename = "";
	private boolean vResumePause = false;
	private double download_progress = 0;
	private String Current_Size = "";
	private String Total_Size = "";
	private String debug_string = "";
	private String url_string = "";
	/**
	 * True only while the user drags the seek bar. The timer's own setProgress calls therefore
	 * never seek, and the end-of-pass reset waits until the drag ends.
	 */
	private boolean set = false;
	private String dey = "";
	/**
	 * Index of the item now shown and loaded in the player. The adapter paints this row black.
	 */
	private double list = 0;
	/**
	 * Number of items finished, which is also the index of the furthest item the user may reach.
	 * It equals ayah.size() once the lesson is done.
	 */
	private double opened = 0;
	/**
	 * Set by the arrow clicks. The timer task clears it after loading the item at `list` into a
	 * new player.
	 */
	private boolean list_changed = false;
	
	/**
	 * Items parsed from the "text" extra. Each map is read for "url" (a stream address, or "test"
	 * for the bundled raw clip) and for "text", shown in its row. The adapter holds this same
	 * list.
	 */
	private ArrayList<HashMap<String, Object>> ayah = new ArrayList<>();
	
	private LinearLayout linear1;
	private LinearLayout linear8;
	private ImageView imageview1;
	private LinearLayout linear13;
	private ListView listview1;
	private LinearLayout linear10;
	private LinearLayout name;
	private TextView textview5;
	private LinearLayout linear12;
	private LinearLayout repeat;
	private TextView textview4;
	private TextView textview2;
	private LinearLayout sound;
	private LinearLayout linear14;
	private ImageView imageview4;
	private LinearLayout button1;
	private ImageView imageview3;
	private SeekBar progressbar1;
	
	private RequestNetwork rp;
	private RequestNetwork Get;
	private SharedPreferences name_;
	private AlertDialog.Builder dialog;
	private SharedPreferences father_;
	
	/**
	 * Reused by both ways back to LessonsActivity, and carries the lesson name along.
	 */
	private Intent intent = new Intent();
	private TimerTask update;
	/**
	 * Player for the item at `list`. Whenever the item changes it is released and replaced by a
	 * new one.
	 */
	private MediaPlayer ayah_player;
	private TimerTask textVibrator;
	private MediaPlayer son;
	private MediaPlayer start;
	private ObjectAnimator text = new ObjectAnimator();
	private ObjectAnimator rep = new ObjectAnimator();
	private ObjectAnimator namel = new ObjectAnimator();
	private ObjectAnimator player = new ObjectAnimator();
	private Calendar date = Calendar.getInstance();
	private RequestNetwork.RequestListener _rp_request_listener;
	private RequestNetwork.RequestListener _Get_request_listener;
	private MediaPlayer.OnPreparedListener _ayah_player_prepared_listener;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.lesson);
		initialize(_savedInstanceState);
		initializeLogic();
	}
	
	/**
	 * Binds views and preferences and installs listeners. It must run after setContentView,
	 * because every lookup here searches the lesson layout.
	 */
	private void initialize(Bundle _savedInstanceState) {
		linear1 = findViewById(R.id.linear1);
		linear8 = findViewById(R.id.linear8);
		imageview1 = findViewById(R.id.imageview1);
		linear13 = findViewById(R.id.linear13);
		listview1 = findViewById(R.id.listview1);
		linear10 = findViewById(R.id.linear10);
		name = findViewById(R.id.name);
		textview5 = findViewById(R.id.textview5);
		linear12 = findViewById(R.id.linear12);
		repeat = findViewById(R.id.repeat);
		textview4 = findViewById(R.id.textview4);
		textview2 = findViewById(R.id.textview2);
		sound = findViewById(R.id.sound);
		linear14 = findViewById(R.id.linear14);
		imageview4 = findViewById(R.id.imageview4);
		button1 = findViewById(R.id.button1);
		imageview3 = findViewById(R.id.imageview3);
		progressbar1 = findViewById(R.id.progressbar1);
		rp = new RequestNetwork(this);
		Get = new RequestNetwork(this);
		name_ = getSharedPreferences("name_", Activity.MODE_PRIVATE);
		dialog = new AlertDialog.Builder(this);
		father_ = getSharedPreferences("father_", Activity.MODE_PRIVATE);
		
		imageview1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Returns to the lesson list with the same name, as onBackPressed does.
				intent.putExtra("name", getIntent().getStringExtra("name"));
				intent.setClass(getApplicationContext(), LessonsActivity.class);
				startActivity(intent);
				_fade_translate();
				finish();
			}
		});
		
		imageview4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Steps back one item and stops at index 0. Example: list 2, opened 2 gives list
				// 1. The player itself is swapped on the next tick.
				if (list - 1 < opened || list - 1 == 0) {
					if (list != 0) {
						list = list - 1;
						PlayStop = 0;
						((BaseAdapter)listview1.getAdapter()).notifyDataSetChanged();
						listview1.smoothScrollToPosition((int)(list));
						list_changed = true;
					}
				}
			}
		});
		imageview3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Steps forward only onto an item already reached: list + 1 may not pass `opened`
				// and must stay below the item count. Example: opened 2, list 1 gives list 2, and
				// a further click is refused because 3 > 2.
				if (list + 1 < opened || list + 1 == opened) {
					if (list + 1 != ayah.size()) {
						list = list + 1;
						PlayStop = 0;
						((BaseAdapter)listview1.getAdapter()).notifyDataSetChanged();
						listview1.smoothScrollToPosition((int)(list));
						list_changed = true;
					}
				}
			}
		});
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Toggles playback. Before each start the bar's maximum is refreshed from the
				// player, so progress, counted in ms, ends where the track ends.
				if (ayah_player.isPlaying()) {
					ayah_player.pause();
				} else {
					progressbar1.setMax(ayah_player.getDuration());
					ayah_player.start();
				}
			}
		});
		
		progressbar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar _param1, int _param2, boolean _param3) {
				final int _progressValue = _param2;
				// Seeks only for moves made by the user's drag, not for the progress the timer
				// writes.
				if (set) {
					ayah_player.seekTo(_progressValue);
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar _param1) {
				set = true;
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar _param1) {
				set = false;
			}
		});
		
		_rp_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
			}
		};
		
		// A remote track knows its length only once prepared; the bar's maximum follows it then.
		_ayah_player_prepared_listener = new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer _mp) {
				song = _mp.getDuration();
				progressbar1.setMax((int)(song));
			}
		};
		
		_Get_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
			}
		};
	}
	
	private void initializeLogic() {
		// Precondition: the "text" extra is a JSON array with at least one object, because item 0
		// is read at once. An absent extra makes fromJson return null.
		ayah = new Gson().fromJson(getIntent().getStringExtra("text"), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
		opened = 0;
		list = 0;
		PlayStop = 0;
		url_string = ayah.get((int)(list)).get("url").toString();
		// "test" selects the bundled raw clip, which MediaPlayer.create returns already prepared.
		// Any other value is streamed and prepared asynchronously.
		if (ayah.get((int)(list)).get("url").toString().equals("test")) {
			ayah_player = MediaPlayer.create(getApplicationContext(), R.raw.test);
		}
		else {
			ayah_player = new MediaPlayer();
            ayah_player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                ayah_player.setDataSource(url_string);
            } catch (IllegalArgumentException e) {
            	Toast.makeText(getApplicationContext(), "خطا کد ۱۰۰!", Toast.LENGTH_LONG).show();
            } catch (SecurityException e) {
            	Toast.makeText(getApplicationContext(), "خطا کد ۱۰۱!", Toast.LENGTH_LONG).show();
            } catch (IllegalStateException e) {
            	Toast.makeText(getApplicationContext(), "خطا کد ۱۰۲!", Toast.LENGTH_LONG).show();
            } catch (IOException e) { 
                e.printStackTrace();
            }
            // The listener is attached before prepareAsync so that the length reported after
            // preparation reaches the bar.
            ayah_player.setOnPreparedListener(_ayah_player_prepared_listener);
            try {
            	ayah_player.prepareAsync();
            } catch (IllegalStateException e) {
            	Toast.makeText(getApplicationContext(), "خطا کد ۱۰۳!", Toast.LENGTH_LONG).show();
            }
		}
		// The bar's maximum in onStart is taken from this value; a remote track sets it once prepared.
		song = ayah_player.getDuration();
		textview2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/font_1.ttf"), Typeface.NORMAL);
		textview4.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/font_1.ttf"), Typeface.NORMAL);
		textview5.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/font_1.ttf"), Typeface.NORMAL);
		textview5.setText(getIntent().getStringExtra("name"));
		// Date of the lesson, formatted once when the activity is built and shown later on the
		// completion sheet.
		dey = new SimpleDateFormat("yyyy/MM/dd").format(date.getTime());
		// White cards with 20 px corners. `sound` gets rounder 45 px bottom corners and linear13
		// rounder 45 px top corners.
		_UI_GradientLR(name, "#FFFFFF", "#FFFFFF", 20d, 20d, 20d, 20d, 0d, "#FFCFCAB6", 0,"#FFFFFF");
		_UI_GradientLR(repeat, "#FFFFFF", "#FFFFFF", 20d, 20d, 20d, 20d, 0d, "#FFCFCAB6", 0,"#FFFFFF");
		_UI_GradientLR(sound, "#FFFFFF", "#FFFFFF", 20d, 20d, 45d, 45d, 0d, "#FFCFCAB6", 0,"#FFFFFF");
		_UI_GradientLR(linear13, "#FFFFFF", "#FFFFFF", 45d, 45d, 20d, 20d, 0d, "#FFCFCAB6", 0,"#FFFFFF");
		// Both arrows start gray because list and opened start at 0, so neither direction is open.
		_Add("#9E9E9E", imageview3);
		_Add("#9E9E9E", imageview4);
		// linear13 fades in while the three cards below slide up 600 px into place, all over 500
		// ms.
		text.setTarget(linear13);
		text.setPropertyName("alpha");
		text.setFloatValues(0, 1);
		text.setDuration(500);
		text.setInterpolator(new DecelerateInterpolator());
		text.start();
		player.setTarget(sound);
		player.setPropertyName("translationY");
		player.setFloatValues(600, 0);
		player.setDuration(500);
		player.setInterpolator(new DecelerateInterpolator());
		player.start();
		namel.setTarget(name);
		namel.setPropertyName("translationY");
		namel.setFloatValues(600, 0);
		namel.setDuration(500);
		namel.setInterpolator(new DecelerateInterpolator());
		namel.start();
		rep.setTarget(repeat);
		rep.setPropertyName("translationY");
		rep.setFloatValues(600, 0);
		rep.setDuration(500);
		rep.setInterpolator(new DecelerateInterpolator());
		rep.start();
		listview1.setAdapter(new Listview1Adapter(ayah));
		((BaseAdapter)listview1.getAdapter()).notifyDataSetChanged();
		listview1.smoothScrollToPosition(0);
	}
	@Override
	public void onPause() {
		super.onPause();
		update.cancel();
		ayah_player.pause();
	}
	
	@Override
	public void onDestroy() {
		// Cancelling the Timer ends its thread. After release the player must not be used again.
		super.onDestroy();
		_timer.cancel();
		ayah_player.release();
	}
	
	@Override
    public void onBackPressed() {
		intent.putExtra("name", getIntent().getStringExtra("name"));
		intent.setClass(getApplicationContext(), LessonsActivity.class);
		startActivity(intent);
		// Called right after startActivity so the fade applies to this switch.
		_fade_translate();
		finish();
	}

	@Override
	public void onStart() {
		super.onStart();
		progressbar1.setMax((int)(song));
		update = new TimerTask() {
			@Override
			public void run() {
				// The timer thread only posts work, so every read of views and of the player
				// happens on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Once the last item is finished the lesson is done: runs queued before the
						// cancel, and the task that onStart schedules again, change nothing.
						if (opened == ayah.size()) {
							return;
						}
						// The bar can be dragged only while visible, which is while reviewing an
						// earlier item. On the newest item it is hidden.
						if (list == opened) {
							progressbar1.setVisibility(View.INVISIBLE);
						}
						else {
							progressbar1.setVisibility(View.VISIBLE);
						}
						// A pass runs while the player plays short of its end. At the end it is
						// counted once, whether or not the player has stopped by then.
						if (ayah_player.isPlaying() && ayah_player.getCurrentPosition() < ayah_player.getDuration() || progressbar1.getProgress() > 0 && ayah_player.getCurrentPosition() >= ayah_player.getDuration()) {
							button1.setBackgroundResource(R.drawable.ic_pause_circle_outline_black);
							// Example: progress 500 with player position 480 gives 480, so the bar
							// never runs ahead of the sound.
							progressbar1.setProgress(Math.min(progressbar1.getProgress() + 1, ayah_player.getCurrentPosition()));
							// End of a pass is detected three ways, because progress is advanced
							// by the timer, never past the player's position. The reset is skipped
							// while the user is dragging the bar.
							if (ayah_player.getCurrentPosition() == ayah_player.getDuration() || progressbar1.getProgress() == progressbar1.getMax() || progressbar1.getProgress() == ayah_player.getDuration()) {
								if (!set) {
									// Once playback has stopped, both clauses of the pass test
									// fail after this reset. The button then shows play until the
									// user starts another pass.
									progressbar1.setProgress(0);
									if (list == opened) {
										// Counts down a pass, for example "3" to 2.0 - 1 and then
										// "2". Passes over earlier items, where list < opened,
										// leave the counter alone.
										textview2.setText(String.valueOf((long)(Double.parseDouble(textview2.getText().toString()) - 1)));
									}
								}
							}
							// A counter of 0 means the current item is done. On the last item only
							// `opened` grows and ticking stops. Otherwise the next item is loaded,
							// its counter is set to 3 and the arrows are recolored.
							if (Double.parseDouble(textview2.getText().toString()) == 0) {
								if (opened == ayah.size() - 1) {
									opened = opened + 1;
									// Cancelling does not end this run, so the check at its end
									// shows the completion sheet in this same run.
									update.cancel();
								}
								else {
									ayah_player.pause();
									ayah_player.release();
									list_changed = false;
									opened = opened + 1;
									// Keeps `list` a valid index even if the count and the
									// position disagree.
									if (list + 1 != ayah.size()) {
										list = list + 1;
									}
									PlayStop = 0;
									url_string = ayah.get((int)(list)).get("url").toString();
									if (ayah.get((int)(list)).get("url").toString().equals("test")) {
										ayah_player = MediaPlayer.create(getApplicationContext(), R.raw.test);
									}
									else {
										ayah_player = new MediaPlayer();
							            ayah_player.setAudioStreamType(AudioManager.STREAM_MUSIC);
							            try {
							                ayah_player.setDataSource(url_string);
							            } catch (IllegalArgumentException e) {
							            	Toast.makeText(getApplicationContext(), "خطا کد ۱۰۰!", Toast.LENGTH_LONG).show();
							            } catch (SecurityException e) {
							            	Toast.makeText(getApplicationContext(), "خطا کد ۱۰۱!", Toast.LENGTH_LONG).show();
							            } catch (IllegalStateException e) {
							            	Toast.makeText(getApplicationContext(), "خطا کد ۱۰۲!", Toast.LENGTH_LONG).show();
							            } catch (IOException e) { 
							                e.printStackTrace();
							            }
							            ayah_player.setOnPreparedListener(_ayah_player_prepared_listener);
							            try {
							            	ayah_player.prepareAsync();
							            } catch (IllegalStateException e) {
							            	Toast.makeText(getApplicationContext(), "خطا کد ۱۰۳!", Toast.LENGTH_LONG).show();
							            }
									}
									song = ayah_player.getDuration();
									progressbar1.setMax((int)(song));
									progressbar1.setProgress(0);
									textview2.setText("3");
									((BaseAdapter)listview1.getAdapter()).notifyDataSetChanged();
									listview1.smoothScrollToPosition((int)(list));
									// Gray marks a closed direction (back at index 0, forward once
									// `list` reaches `opened`), and black an open one.
									if (list == 0) {
										_Add("#9E9E9E", imageview4);
									}
									else {
										_Add("#000000", imageview4);
									}
									if (list == opened) {
										_Add("#9E9E9E", imageview3);
									}
									else {
										_Add("#000000", imageview3);
									}
								}
							}
						}
						else {
							// Paused or finished, so the button offers play.
							button1.setBackgroundResource(R.drawable.ic_play_circle_outline_black);
						}
						// Navigation clicks only set list_changed. The player swap happens here on
						// the UI thread, so the click handlers never touch `ayah_player`.
						if (list_changed) {
							// The old player is released before its replacement is built, because
							// the field holds only one.
							ayah_player.pause();
							ayah_player.release();
							list_changed = false;
							url_string = ayah.get((int)(list)).get("url").toString();
							if (ayah.get((int)(list)).get("url").toString().equals("test")) {
								ayah_player = MediaPlayer.create(getApplicationContext(), R.raw.test);
							}
							else {
								ayah_player = new MediaPlayer();
					            ayah_player.setAudioStreamType(AudioManager.STREAM_MUSIC);
					            try {
					                ayah_player.setDataSource(url_string);
					            } catch (IllegalArgumentException e) {
					            	Toast.makeText(getApplicationContext(), "خطا کد ۱۰۰!", Toast.LENGTH_LONG).show();
					            } catch (SecurityException e) {
					            	Toast.makeText(getApplicationContext(), "خطا کد ۱۰۱!", Toast.LENGTH_LONG).show();
					            } catch (IllegalStateException e) {
					            	Toast.makeText(getApplicationContext(), "خطا کد ۱۰۲!", Toast.LENGTH_LONG).show();
					            } catch (IOException e) { 
					                e.printStackTrace();
					            }
					            ayah_player.setOnPreparedListener(_ayah_player_prepared_listener);
					            try {
					            	ayah_player.prepareAsync();
					            } catch (IllegalStateException e) {
					            	Toast.makeText(getApplicationContext(), "خطا کد ۱۰۳!", Toast.LENGTH_LONG).show();
					            }
							}
							song = ayah_player.getDuration();
							progressbar1.setMax((int)(song));
							progressbar1.setProgress(0);
							if (list == 0) {
								_Add("#9E9E9E", imageview4);
							}
							else {
								_Add("#000000", imageview4);
							}
							if (list == opened) {
								_Add("#9E9E9E", imageview3);
							}
							else {
								_Add("#000000", imageview3);
							}
						}
						// True only in the run that finishes the last item, because every later
						// run returns at the top.
						if (opened == ayah.size()) {
							BottomSheetDialog dialog = new BottomSheetDialog(LessonActivity.this);
							View layout = getLayoutInflater().inflate(R.layout.collect,null);
							dialog.setContentView(layout);
							// Clears the sheet container's own background so the layout's rounded
							// shapes show.
							dialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
							LinearLayout l1 = layout.findViewById(R.id.l1);
							LinearLayout l2 = layout.findViewById(R.id.l2);
							LinearLayout l3 = layout.findViewById(R.id.l3);
							TextView t1 = layout.findViewById(R.id.t1);
							TextView t2 = layout.findViewById(R.id.t2);
							TextView t3 = layout.findViewById(R.id.t3);
							TextView tt1 = layout.findViewById(R.id.tt1);
							Button exit = layout.findViewById(R.id.exit);
							exit.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View _view) {
									dialog.dismiss();
								}
							});
							// Joins the lesson name, the stored name and father's name from the
							// two preference files (empty when absent), and a fixed closing line.
							t2.setText(getIntent().getStringExtra("name").concat("\n").concat(name_.getString("name", "").concat(" ".concat(father_.getString("father", "")).concat(" \n")).concat("\n")).concat("تمرین امروز را انجام داده!"));
							tt1.setText(dey);
							t2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/font_1.ttf"), Typeface.NORMAL);
							t3.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/font_1.ttf"), Typeface.NORMAL);
							t1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/font_1.ttf"), Typeface.NORMAL);
							tt1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/font_1.ttf"), Typeface.NORMAL);
							_UI_GradientLR(l2, "#9E9E9E", "#9E9E9E", 200d, 200d, 200d, 200d, 0d, "#FFFFFF", 0,"#FFCA28");
							_UI_GradientLR(l3, "#FAFAFA", "#FAFAFA", 40d, 40d, 0d, 0d, 0d, "#212121", 0,"#FFCA28");
							_UI_GradientLR(l1, "#FFFFFF", "#FFFFFF", 40d, 40d, 0d, 0d, 0d, "#212121", 0,"#FFCA28");
							dialog.setCancelable(true);
							dialog.show();
						}
					}
				});
			}
		};
		// Period is 1 ms, and each tick adds 1 to the bar's progress, up to the player's reported
		// position.
		_timer.scheduleAtFixedRate(update, 0, 1);
	}
	
	
	/**
	 * Replaces the window transition with a fade in and fade out.
	 */
	public void _fade_translate() {
		overridePendingTransition(
			android.R.anim.fade_in,
			android.R.anim.fade_out
		);
	}
	
	
	/**
	 * Paints `_view` with a two-color gradient running from top-left to bottom-right, with rounded
	 * corners and a stroke, wrapped in a ripple of `_ripple`. Radii and stroke width are raw
	 * pixels. Every color string goes through Color.parseColor, which throws
	 * IllegalArgumentException on an unknown format.
	 */
	public void _UI_GradientLR(
		final View _view,
		final String _top,
		final String _bottom,
		final double _corner_top_left,
		final double _corner_top_right,
		final double _corner_bottom_left,
		final double _corner_bottom_right,
		final double _stroke,
		final String _stroke_color,
		final double _elevation,
		final String _ripple) {
		GradientDrawable SketchUi = new GradientDrawable();
		SketchUi.setColors(new int[] { Color.parseColor(_top), Color.parseColor(_bottom) });
			SketchUi.setOrientation(GradientDrawable.Orientation.TL_BR);
			SketchUi.setStroke((int)_stroke, Color.parseColor(_stroke_color));
			// setCornerRadii takes x,y pairs clockwise from top-left, so the bottom-left argument
			// goes last. For 20, 20, 45, 45, both top corners get 20 and both bottom corners get
			// 45.
			SketchUi.setCornerRadii(new float[]{(float)_corner_top_left,(float)_corner_top_left,(float)_corner_top_right,(float)_corner_top_right,(float)_corner_bottom_right,(float)_corner_bottom_right,(float)_corner_bottom_left,(float)_corner_bottom_left});
		_view.setElevation((int)_elevation);
		// A single empty state set matches every state, so the ripple has one color in all states.
		android.content.res.ColorStateList RippleColor = new android.content.res.ColorStateList(new int[][]{new int[]{}}, new int[] {Color.parseColor(_ripple)});
		// With no mask, the ripple is clipped to the gradient content.
		android.graphics.drawable.RippleDrawable RippleDrawable = new android.graphics.drawable.RippleDrawable(RippleColor, SketchUi, null);
		_view.setBackground(RippleDrawable);
	}
	
	
	public void _collect_dialog() {
		final AlertDialog cleard = new AlertDialog.Builder(this).create();
		android.view.View inflate = getLayoutInflater().inflate(R.layout.collect,null);
		cleard.setView(inflate);
		
		final LinearLayout l1 = inflate.findViewById(R.id.l1);
		final TextView t1 = inflate.findViewById(R.id.t1);
		final TextView t2 = inflate.findViewById(R.id.t2);
		final TextView t3 = inflate.findViewById(R.id.t3);
		final Button exit = inflate.findViewById(R.id.exit);
		
		_UI_GradientLR(exit, "#FFFFFF", "#E0E0E0", 10d, 10d, 10d, 10d, 0d, "#FFFFFF", 0,"#FFFFFF");
		
	}
	
	
	/**
	 * Tints the icon's current drawable. SRC_IN keeps its shape and replaces its colors with
	 * `_Color`.
	 */
	public void _Add(final String _Color, final ImageView _icon) {
		_icon.getDrawable().setColorFilter(Color.parseColor(_Color), PorterDuff.Mode.SRC_IN);
	}
	
	
	/**
	 * Shows each item's "text" in the quran1.ttf asset font, reusing the recycled row view when
	 * one is passed in.
	 */
	public class Listview1Adapter extends BaseAdapter {
		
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
			if (_view == null) {
				_view = _inflater.inflate(R.layout.ayah, null);
			}
			
			final LinearLayout linear1 = _view.findViewById(R.id.linear1);
			final TextView textview1 = _view.findViewById(R.id.textview1);
			// Only the row at index `list` is black, so the highlight moves after each
			// notifyDataSetChanged that follows a change of `list`.
			if (_position == list) {
				textview1.setTextColor(0xFF000000);
			}
			else {
				textview1.setTextColor(0xFF9E9E9E);
			}
			textview1.setText(_data.get(_position).get("text").toString());
			textview1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/quran1.ttf"), Typeface.NORMAL);
			
			return _view;
		}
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
		// Both bounds are inclusive. For min 2 and max 5, nextInt(4) gives 0..3, which shifts to
		// 2..5. When max < min the bound is not positive and nextInt throws.
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		// The sparse array can map positions to false, so only true entries are copied, as
		// doubles.
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input){
		// Converts dp to pixels for the current screen density.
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
