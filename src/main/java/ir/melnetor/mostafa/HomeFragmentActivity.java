/*
 * A home screen fragment that binds its views and wires four tiles to open other screens with a
 * fade transition. It requests a JSON menu whose "banner" list feeds a slider that turns pages on
 * a background Timer, and it runs a short fade-in and slide-up entrance. The Timer and the clockly
 * task field are shared by the entrance animation, the banner paging and the lifecycle callbacks.
 * onPause and onDestroy cancel both and null them, and onResume builds a new timer and asks for
 * the menu again. initialize must run before initializeLogic, because the latter uses the bound
 * views and the request listener.
 */
package ir.melnetor.mostafa;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class HomeFragmentActivity extends Fragment {


    /**
     * One background timer runs both the entrance steps and the banner paging. A cancelled Timer
     * cannot take new tasks, so after onPause or onDestroy it is set to null, and initializeLogic
     * or onResume replaces it.
     */
    private Timer _timer = new Timer();

    private LinearLayout linear1;
    private LinearLayout loader;
    private LinearLayout linear137;
    private ViewPager viewpager2;
    private LinearLayout ocapiti;
    private ImageView imageview23;
    private LinearLayout options;
    private ScrollView vscroll1;
    private LinearLayout linear133;
    private LinearLayout linear134;
    private LinearLayout news;
    private LinearLayout gift;
    private LinearLayout lessons;
    private LinearLayout linear135;
    private LinearLayout teta;
    private ImageView imageview2;
    private TextView textview3;
    private ImageView imageview20;
    private TextView textview11;
    private ImageView imageview19;
    private TextView textview10;
    private ImageView imageview15;
    private TextView textview9;
    private LottieAnimationView lottie1;
    private LottieAnimationView lottie2;

    private SharedPreferences settings;
    private SharedPreferences inputt;
    private SharedPreferences name_;
    private SharedPreferences name_kanevadgi_;
    private SharedPreferences auth_;
    private TimerTask aye1;
    private AlertDialog.Builder update;
    /**
     * A single request client is reused for the first menu request and for each one onResume
     * makes, and every response goes to the listener built in initialize.
     */
    private RequestNetwork menu;
    private RequestNetwork.RequestListener _menu_request_listener;
    /**
     * Holds only the most recently created TimerTask, because the entrance steps and the menu
     * response each reassign it. Cancelling it reaches only that task, and the Timer's own cancel
     * stops the rest.
     */
    private TimerTask clockly;

    private String aye = "";
    private String mani = "";
    private String check = "";
    private double input = 0;
    /**
     * The top-level JSON object of the latest menu response, replaced on each response.
     */
    private HashMap<String, Object> menu_result = new HashMap<>();

    private String version = "";
    private ArrayList<HashMap<String, Object>> news_get = new ArrayList<>();
    private ArrayList<String> force = new ArrayList<>();
    /**
     * One map per slider page, each read for its "banner" image URI and its "url" link. The paging
     * task uses its size to know when to wrap back to the first page.
     */
    private ArrayList<HashMap<String, Object>> banner = new ArrayList<>();
    private Intent Screenshot = new Intent();
    private Intent info = new Intent();
    private Intent games = new Intent();
    private Intent calculator = new Intent();
    /**
     * load first fades in linear137 and is then retargeted to fade in ocapiti. load2 slides
     * options into place.
     */
    private ObjectAnimator load = new ObjectAnimator();
    private Intent go = new Intent();
    private ObjectAnimator load2 = new ObjectAnimator();
    private Intent download = new Intent();

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater _inflater, @Nullable ViewGroup _container, @Nullable Bundle _savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View _view = _inflater.inflate(R.layout.home_fragment, _container, false);
        initialize(_savedInstanceState, _view);
        initializeLogic();
        return _view;
    }

    private void initialize(Bundle _savedInstanceState, View _view) {
        linear1 = _view.findViewById(R.id.linear1);
        loader = _view.findViewById(R.id.loader);
        linear137 = _view.findViewById(R.id.linear137);
        viewpager2 = _view.findViewById(R.id.viewpager2);
        ocapiti = _view.findViewById(R.id.ocapiti);
        imageview23 = _view.findViewById(R.id.imageview23);
        options = _view.findViewById(R.id.options);
        vscroll1 = _view.findViewById(R.id.vscroll1);
        linear133 = _view.findViewById(R.id.linear133);
        linear134 = _view.findViewById(R.id.linear134);
        news = _view.findViewById(R.id.news);
        gift = _view.findViewById(R.id.gift);
        lessons = _view.findViewById(R.id.lessons);
        linear135 = _view.findViewById(R.id.linear135);
        teta = _view.findViewById(R.id.teta);
        imageview2 = _view.findViewById(R.id.imageview2);
        textview3 = _view.findViewById(R.id.textview3);
        imageview20 = _view.findViewById(R.id.imageview20);
        textview11 = _view.findViewById(R.id.textview11);
        imageview19 = _view.findViewById(R.id.imageview19);
        textview10 = _view.findViewById(R.id.textview10);
        imageview15 = _view.findViewById(R.id.imageview15);
        textview9 = _view.findViewById(R.id.textview9);
        lottie1 = _view.findViewById(R.id.lottie1);
        lottie2 = _view.findViewById(R.id.lottie2);
        // The cast assumes the fragment's context is its host Activity, which holds while the
        // fragment is attached.
        menu = new RequestNetwork((Activity) getContext());
        settings = getContext().getSharedPreferences("nutification", Activity.MODE_PRIVATE);
        inputt = getContext().getSharedPreferences("input", Activity.MODE_PRIVATE);
        name_ = getContext().getSharedPreferences("name_", Activity.MODE_PRIVATE);
        name_kanevadgi_ = getContext().getSharedPreferences("name_kanevadgi_", Activity.MODE_PRIVATE);
        auth_ = getContext().getSharedPreferences("auth_", Activity.MODE_PRIVATE);
        update = new AlertDialog.Builder(getActivity());










        // Each of the four tiles starts its own activity and then applies a fade transition to the
        // host activity.
        news.setOnClickListener(new View.OnClickListener() {
                               @Override
                               public void onClick(View _view) {
                                   startActivity(new Intent(getActivity(), NewsActivity.class));
                                   Animatoo.animateFade(getActivity());
                               }
                           });

        gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                startActivity(new Intent(getActivity(), BuyTicketActivity.class));
                Animatoo.animateFade(getActivity());
            }
        });

        lessons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                startActivity(new Intent(getActivity(), LessonsActivity.class));
                Animatoo.animateFade(getActivity());
            }
        });

        // initializeLogic disables teta and news, and a disabled view does not perform clicks, so
        // this listener and the news one stay idle until those views are enabled.
        teta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                startActivity(new Intent(getActivity(), ChatActivity.class));
                Animatoo.animateFade(getActivity());
            }
        });

        _menu_request_listener = new RequestNetwork.RequestListener() {
            @Override
            public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
                // The second parameter carries the response body. The others are not used here.
                final String _response = _param2;
                // An exception thrown anywhere in parsing, adapter setup or scheduling is
                // swallowed by the empty catch, so the slider keeps whatever adapter it had
                // before.
                try{menu_result.clear();
menu_result = new Gson().fromJson(_response, new TypeToken<HashMap<String, Object>>(){}.getType());
// The banner value is re-serialised as JSON and parsed again as a list of maps. Each map is
// read later for its "banner" and "url" keys.
banner = new Gson().fromJson(new Gson().toJson(menu_result.get("banner")), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
// Each response installs a new adapter, so the slider starts again from its first page.
viewpager2.setAdapter(new Viewpager2Adapter(banner));
// TimerTask.run executes on the timer's background thread, so the pager is only touched inside
// runOnUiThread.
clockly = new TimerTask() {
@Override
public void run() {
    getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
            // Page changes are skipped once the host activity is finishing or destroyed, so views
            // of a closing screen are left alone.
            if (getActivity() != null &&
!getActivity().isFinishing() &&
!getActivity().isDestroyed()) 
{
    // This call is already on the UI thread, where Activity.runOnUiThread runs the Runnable at
    // once instead of posting it.
    getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
            // Advance the banner slider, wrapping around after the last page
            if (viewpager2.getCurrentItem() == banner.size()-1) 
            {
                // With three banners the last index is 2, so the positions cycle 0, 1, 2, then
                // back to 0.
                viewpager2.setCurrentItem(0);
            }
            else {
                viewpager2.setCurrentItem(viewpager2.getCurrentItem() + 1);
            }
        }
    });
}
        }
    });
}
};
// Pages advance every 3000 ms after a first 3000 ms delay. This needs _timer to still be live:
// after onPause or onDestroy it is null, and any exception from scheduling ends up in the catch
// below; onResume then makes a new timer and asks for the menu again.
_timer.scheduleAtFixedRate(clockly, 3000, 3000);

















                }
                catch (Exception e) {}
            }

            @Override
            public void onErrorResponse(String _param1, String _param2) {

            }
        };
    }

    /**
     * Starts the menu request, sets up the tiles, then runs a two-stage entrance animation chained
     * through timer tasks.
     */
    private void initializeLogic() {
        // onPause drops the timer, and the view is built again when the fragment comes back.
        if (_timer == null) {
            _timer = new Timer();
        }
        // The request is asynchronous, and its result arrives in _menu_request_listener.
        // On an error response nothing happens and the banner slider stays empty.
        menu.startRequestNetwork("GET", "https://menu-host.example/app/menu.json", "", _menu_request_listener);
        // These two tiles start disabled. Nothing in this class enables them again.
        teta.setEnabled(false);
        news.setEnabled(false);
        // Each call loads the font asset again, so the four text views get separate Typeface
        // objects of the same face.
        textview10.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/font_1.ttf"), Typeface.NORMAL);
        textview9.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/font_1.ttf"), Typeface.NORMAL);
        textview3.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/font_1.ttf"), Typeface.NORMAL);
        textview11.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/font_1.ttf"), Typeface.NORMAL);
        // An anonymous GradientDrawable subclass serves as a one-line builder. getIns sets a
        // 30-pixel corner radius and an opaque 0xfffafafa fill, then returns itself, and each tile
        // gets its own instance.
        lessons.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a); setColor(b); return this; } }.getIns(30, 0xfffafafa));
        news.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a); setColor(b); return this; } }.getIns(30, 0xfffafafa));
        gift.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a); setColor(b); return this; } }.getIns(30, 0xfffafafa));
        teta.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a); setColor(b); return this; } }.getIns(30, 0xfffafafa));
        // The two animations and the loader start hidden. Nothing in this class shows them.
        lottie2.setVisibility(View.GONE);
        lottie1.setVisibility(View.GONE);
        loader.setVisibility(View.GONE);
        // Both views start fully transparent so that the animators can fade them in from 0.
        ocapiti.setAlpha(0);
        linear137.setAlpha(0);
        // Stage one fades linear137 from alpha 0 to 1 over 500 ms at a constant rate.
        load.setTarget(linear137);
        load.setPropertyName("alpha");
        load.setFloatValues(0, 1);
        load.setDuration(500);
        load.setInterpolator(new LinearInterpolator());
        load.start();
        // Timing of the chain: at 0 ms linear137 starts fading in. At about 500 ms this task pins
        // linear137 to full alpha and starts the ocapiti fade and the options slide. At about 1000
        // ms a nested task pins ocapiti to full alpha.
        clockly = new TimerTask() {
			@Override
			public void run() {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The final alpha is set outright, so linear137 ends fully opaque even if
						// its fade has not quite finished.
						linear137.setAlpha(1);
						// Retargeting load is done after the first fade's 500 ms have passed, so
						// it starts ocapiti's fade.
						load.setTarget(ocapiti);
						load.setPropertyName("alpha");
						load.setFloatValues(0, 1);
						load.setDuration(500);
						load.setInterpolator(new LinearInterpolator());
						load.start();
						load2.setTarget(options);
						load2.setPropertyName("translationY");
						// translationY goes from 100 pixels below the layout position to 0, so
						// options rises into place and slows toward the end.
						load2.setFloatValues(100, 0);
						load2.setDuration(500);
						load2.setInterpolator(new DecelerateInterpolator());
						load2.start();
						// This nested task replaces the entrance task in clockly, leaving clockly
						// pointing at the final step until the menu response overwrites it.
						clockly = new TimerTask() {
							@Override
							public void run() {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ocapiti.setAlpha(1);
									}
								});
							}
						};
						_timer.schedule(clockly, 500);
					}
				});
			}
		};
		// The first stage runs 500 ms after initializeLogic, which matches the length of the
		// linear137 fade.
		_timer.schedule(clockly, 500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the held task and the timer when the fragment is destroyed, the same way
        // onPause does.
        if (clockly != null) {
			clockly.cancel();
			clockly = null;
			
		}
		if (_timer != null) {
			// Timer.cancel drops every scheduled task, including those no longer held in clockly.
			// purge removes the cancelled tasks from the queue, and the null lets later code know
			// a new timer is needed.
			_timer.cancel();
			_timer.purge();
			_timer = null;
		}
    }

    @Override
    public void onResume() {
        super.onResume();
        // The timer that onPause cancelled is replaced, and the reloaded menu schedules the paging
        // task on it again.
        if (_timer == null) {
            _timer = new Timer();
            // On the first resume after onCreateView the timer still exists, so no second request
            // is sent. After a pause the timer is null, and both the timer and the menu are
            // renewed.
            menu.startRequestNetwork("GET", "https://menu-host.example/app/menu.json", "", _menu_request_listener);
        }
    }

    @Override
    public void onPause() {
        // Stops the banner paging and any pending entrance step while the fragment is not in the
        // foreground.
        super.onPause();
        if (clockly != null) {
			clockly.cancel();
			clockly = null;
			
		}
		if (_timer != null) {
			_timer.cancel();
			_timer.purge();
			_timer = null;
		}
    }

    /**
     * Color.parseColor throws IllegalArgumentException for any colour string it cannot parse.
     * Corner and stroke values are in pixels, and _elevation is truncated to int, so 4.7 becomes
     * 4.
     */
    public void _UI_GradientLR(final View _view, final String _top, final String _bottom, final double _corner_top_left, final double _corner_top_right, final double _corner_bottom_left, final double _corner_bottom_right, final double _stroke, final String _stroke_color, final double _elevation, final String _ripple) {
        // Builds a two-colour diagonal gradient with an outline, per-corner radii and a ripple,
        // and sets it as the view's background. The stroke width is also truncated to int, so 2.9
        // becomes 2 pixels.
        GradientDrawable gradientDrawable = new GradientDrawable();

        // Set the starting and ending colors for the gradient
        gradientDrawable.setColors(new int[]{Color.parseColor(_top), Color.parseColor(_bottom)});

        // Set the orientation of the gradient (top-left to bottom-right in this case)
        gradientDrawable.setOrientation(GradientDrawable.Orientation.TL_BR);

        // Set the stroke width and color
        gradientDrawable.setStroke((int) _stroke, Color.parseColor(_stroke_color));

        // Set the corner radius for each corner
        float[] cornerRadii = new float[]{
                (float) _corner_top_left, (float) _corner_top_left, // Top-left
                (float) _corner_top_right, (float) _corner_top_right, // Top-right
                (float) _corner_bottom_right, (float) _corner_bottom_right, // Bottom-right
                (float) _corner_bottom_left, (float) _corner_bottom_left  // Bottom-left
        };
        // Takes eight floats, an x/y radius pair per corner, clockwise from top-left. Note that
        // _corner_bottom_right comes before _corner_bottom_left in the array but after it in the
        // parameters.
        gradientDrawable.setCornerRadii(cornerRadii);

        // Set the elevation for the view
        _view.setElevation((int) _elevation);

        // Create a ripple effect for the view
        ColorStateList rippleColor = new ColorStateList(
                new int[][]{new int[]{}}, // Default state
                new int[]{Color.parseColor(_ripple)} // Ripple color
        );

        // Apply the gradient drawable and ripple effect to the view's background
        RippleDrawable rippleDrawable = new RippleDrawable(rippleColor, gradientDrawable, null);
        // The gradient is the ripple's content layer. With a null mask the ripple is masked
        // against that content, so it follows the rounded corners.
        _view.setBackground(rippleDrawable);
    }


    /**
     * Classic ViewPager adapter that makes one page per banner map. Each page inflates the
     * adventure layout, loads its image with Glide, and opens its link when tapped.
     */
    public class Viewpager2Adapter extends PagerAdapter {

        Context _context;
        /**
         * Stores the caller's list itself, so getCount reads the list as it is at that moment.
         */
        ArrayList<HashMap<String, Object>> _data;

        public Viewpager2Adapter(Context context, ArrayList<HashMap<String, Object>> arr) {
            _context = context;
            _data = arr;
        }

        /**
         * The menu listener uses this constructor. It reads the application context through
         * getContext, which requires the fragment to be attached when the adapter is built.
         */
        public Viewpager2Adapter(ArrayList<HashMap<String, Object>> arr) {
            _context = getContext().getApplicationContext();
            _data = arr;
        }

        @Override
        public int getCount() {
            return _data.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            // The page key is the inflated view that instantiateItem returns, so identity
            // comparison is enough.
            return v == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes a page's view when the pager drops it outside its offscreen range.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // The PagerAdapter default is POSITION_UNCHANGED, so notifyDataSetChanged keeps the
            // existing pages in place.
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 gives the title "page 0".
            return "page " + String.valueOf(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int _position) {
            // The view is inflated without attaching so that it can be added explicitly below.
            // ViewPager needs instantiateItem to add the page to the container.
            View _view = LayoutInflater.from(_context).inflate(R.layout.adventure, container, false);


            final LinearLayout linear1 = _view.findViewById(R.id.linear1);
            final CardView cardview1 = _view.findViewById(R.id.cardview1);
            final ImageView imageview17 = _view.findViewById(R.id.imageview17);

            // Loading through the application context ties the Glide request to the application's
            // lifetime, not to this fragment's.
            Glide.with(getContext().getApplicationContext()).load(Uri.parse(_data.get(_position).get("banner").toString())).into(imageview17);
            cardview1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View _view) {
                    // The same Intent object is reused for every tap, and its action and data are
                    // overwritten each time.
                    go.setAction(Intent.ACTION_VIEW);
                    // The final _position captured here lets each page open the url of its own
                    // map.
                    go.setData(Uri.parse(_data.get(_position).get("url").toString()));
                    startActivity(go);
                }
            });

            container.addView(_view);


            return _view;
        }
    }

}
