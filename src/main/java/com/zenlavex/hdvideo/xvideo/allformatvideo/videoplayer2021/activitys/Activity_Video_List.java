/*
 * Hosts the video list: it goes full screen, reads the saved theme mode into the static
 * isDarkTheme, puts a VideoListFragment into R.id.replace1 and wires the search toolbar.
 * setupToolbar must run before setupSearchView, which reads the menu field it fills. Search text
 * goes to the static VideoListFragment.videoAdapter: submitting filters by the lower-cased text
 * and clearing resets the filter. animateSearchReveal hides the search toolbar with a circular
 * reveal and, when hiding, shows the header views again.
 */
package com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.activitys;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.R;
import com.zenlavex.hdvideo.xvideo.allformatvideo.videoplayer2021.VideoListFragment;

import androidx.core.view.MenuItemCompat;

import java.lang.reflect.Field;
import java.util.Locale;

public class Activity_Video_List extends ThemedActivity {
    /**
     * These statics are overwritten by each onCreate and so refer to the latest instance;
     * hamburgerView is read again when the hide animation ends.
     */
    public static Toolbar searchToolbar;
    public static View hamburgerView;
    public static FragmentManager fragmentManager;
    public static FragmentTransaction fragmentTransaction;
    public static boolean isDarkTheme;
    public static SharedPreferences preferences;
    /**
     * Filled by setupToolbar and read by setupSearchView; it stays null if the layout has no
     * search toolbar.
     */
    private Menu menu;
    private SwitchCompat themeSwitch;
    private ImageView equalizerImage;
    private TextView homeTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_list);
        equalizerImage = findViewById(R.id.imageview_quilizer);

        hamburgerView = findViewById(R.id.imageview_content_hamburger);
        Toolbar toolbar = findViewById(R.id.custome_tool_bar);
        homeTextView = findViewById(R.id.textview_Home);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Mode 2 sets isDarkTheme true and mode 1 sets it false. The default 0 or any other value
        // leaves the static flag as an earlier instance left it.
        if (preferences.getInt(getString(R.string.prefs_theme_key), 0) == 2) {

            isDarkTheme = true;
            if (themeSwitch != null) {
                themeSwitch.setChecked(isDarkTheme);
            }
        } else if (preferences.getInt(getString(R.string.prefs_theme_key), 0) == 1) {
            isDarkTheme = false;
            if (themeSwitch != null) {
                themeSwitch.setChecked(isDarkTheme);
            }

        }
        fragmentManager = getSupportFragmentManager();
        setupToolbar();

        VideoListFragment fragment = new VideoListFragment();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.replace1, fragment);
        // A back-stack entry is added, but onBackPressed finishes the activity instead of popping
        // it.
        fragmentTransaction.addToBackStack("Item_fragment");
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void setupToolbar() {
        searchToolbar = findViewById(R.id.searchtoolbar);
        // Everything below depends on the search toolbar being present in the layout; setupSearchView
        // also relies on the menu inflated here.
        if (searchToolbar != null) {
            searchToolbar.inflateMenu(R.menu.btn_search);
            menu = searchToolbar.getMenu();
            searchToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Circular reveal exists only from API 21, so older devices just hide the
                    // toolbar.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Position 1 and hideItem true shift the reveal centre left by half an
                        // action button plus the overflow width; show false runs the hide path.
                        animateSearchReveal(R.id.searchtoolbar, 1, true, false);
                    } else {
                        searchToolbar.setVisibility(View.GONE);
                    }
                }
            });
            MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.action_search_find), new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        animateSearchReveal(R.id.searchtoolbar, 1, true, false);
                    } else {
                        searchToolbar.setVisibility(View.GONE);
                    }
                    return true;
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem menuItem) {
                    return true;
                }
            });

            setupSearchView();
        }
    }



    private void setupSearchView() {


        // Casts the action view of the btn_search menu's action_search_find item to SearchView
        // without a check.
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search_find).getActionView();
        searchView.setSubmitButtonEnabled(false);

        // search_close_btn and search_src_text are the AppCompat SearchView's internal view ids.
        // The same text view is fetched twice: as an EditText for hint and colours, and as an
        // AutoCompleteTextView for the cursor.
        final ImageView close = searchView.findViewById(R.id.search_close_btn);
        close.setImageResource(R.drawable.cancelicon);

        final EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setHint("Search..");
        searchEditText.setHintTextColor(getResources().getColor(R.color.serachcolor));
        searchEditText.setTextColor(getResources().getColor(R.color.white));

        AutoCompleteTextView textView = searchView.findViewById(R.id.search_src_text);
        // Swap the cursor drawable through reflection
        try {
            // Writes TextView's private mCursorDrawableRes field; if the field is absent or access
            // is refused, the exception is printed and the default cursor stays.
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(textView, R.drawable.search);

        } catch (Exception e) {

            e.printStackTrace();
        }


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            @SuppressLint("RestrictedApi")
            public boolean onQueryTextChange(String newText) {
                // A cleared query (close button, collapse) shows every video again.
                if (newText.isEmpty()) {
                    VideoListFragment.videoAdapter.filter("");
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Uses the edit text's content, not the query argument, lower-cased in the device
                // locale, so "Cat" filters with "cat"; typing alone does not filter until submit.
                VideoListFragment.videoAdapter.filter(searchEditText.getText().toString().toLowerCase(Locale.getDefault()));
                return true;
            }
        });
    }

    /**
     * The reveal centre is x = reduced width, y = half the height, and the radius runs between 0
     * and that x. Example: a 1080 px view with a 48 px button minimum, a 36 px overflow, position
     * 1 and hideItem gives 1080 − (48 − 24) − 36 = 1020.
     */
    public void animateSearchReveal(int viewId, int position, boolean hideItem, boolean show) {
        final View myView = findViewById(viewId);
        float startRadius;
        float endRadius;
        int width = myView.getWidth();
        if (position > 0) {
            width -= position * getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) - (getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) / 2);
        }
        if (hideItem) {
            width -= getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_overflow_material);
        }
        int cx = width;
        int cy = myView.getHeight() / 2;
        Animator anim;


        if (show) {
            endRadius = width;
            startRadius = 0;
        } else {
            startRadius = width;
            endRadius = 0;
        }

        anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, startRadius, endRadius);


        anim.setDuration(500);
        anim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the hide path acts at the end: the toolbar turns INVISIBLE, keeping its
                // layout space, and the equalizer, hamburger and Home views reappear.
                if (!show) {
                    super.onAnimationEnd(animation);
                    myView.setVisibility(View.INVISIBLE);
                    equalizerImage.setVisibility(View.VISIBLE);
                    hamburgerView.setVisibility(View.VISIBLE);
                    homeTextView.setVisibility(View.VISIBLE);
                }
            }
        });

        if (show) {
            // When showing, the view must be visible before the reveal starts, or the growing
            // circle would not be seen.
            myView.setVisibility(View.VISIBLE);
        }
        anim.start();
    }
}
