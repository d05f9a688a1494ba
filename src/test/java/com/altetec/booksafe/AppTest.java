/*
 * Provides the shared Robolectric setup for the screen tests. Before each test it resets static
 * state on MainActivity and Category and fixes the night mode. seed writes a committed store that
 * tests set up before they launch a screen. Every screen started through launch is recorded, so
 * destroyScreens can end it after the test. click and idle advance the paused main looper, so
 * posted work runs before the asserts, and tiles, rows and withText read back what the views show.
 */
package com.altetec.booksafe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Shared by the tests: launches screens as a user does, taps views, reads back prefs. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * A stored category in the store's own format: a titled block with "(#5)", two items each
     * closed by categoryItemEndBS!, then the colour, then categoryEndBS!.
     */
    static final String GAMES = "&categoryTitleBS=Games (#5)&categoryItemTitleBS=Alpha (#1)&categoryItemLinkBS=https://alpha.org"
            + "&categoryItemEndBS!&categoryItemTitleBS=Beta (#2)&categoryItemLinkBS=https://beta.org&categoryItemEndBS!"
            + "&categoryColorBS=red&categoryEndBS!";
    /**
     * An empty category with no colour; tests append it after GAMES and later cut the stored
     * string at it.
     */
    static final String MISC = "&categoryTitleBS=Misc (#6)&categoryEndBS!";

    /** Every screen a test starts: AppCompat recreates live ones on a night mode change, so each is ended. */
    static final List<ActivityController<?>> launched = new ArrayList<>();

    /**
     * The list is static, so it outlives each test instance; clearing it after teardown keeps
     * screens from one test from being torn down again in the next.
     */
    @After
    public void destroyScreens() {
        for (ActivityController<?> controller : launched) {
            controller.pause().stop().destroy();
        }
        launched.clear();
    }

    /**
     * These statics live longer than any activity, so a value left by one test would carry into
     * the next; the night mode default is process-wide.
     */
    @Before
    public void resetStatics() {
        MainActivity.passedSharedText = "";
        MainActivity.extensionsToAdd = "";
        MainActivity.isUsingFree = false;
        Category.isRequestingUniversalExtensions = false;
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    /**
     * An absent key reads as the empty string.
     */
    static String pref(String key) {
        return prefs().getString(key, "");
    }

    /** A store that has started before, this month, holding the given categories. */
    static SharedPreferences.Editor seed(String categories) {
        // commit writes synchronously, so the values are stored before the next launch; a caller
        // that chains more puts on the returned editor must commit again.
        SharedPreferences.Editor editor = prefs().edit().putBoolean("isFirstStart", false)
                .putInt("lastSavedMonth", Calendar.getInstance().get(Calendar.MONTH)).putString("categoriesBS", categories);
        editor.commit();
        return editor;
    }

    static <T extends Activity> ActivityController<T> launch(Class<T> screen, Intent intent) {
        // setup() runs the screen through create, start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        launched.add(controller);
        return controller;
    }

    static MainActivity main() {
        return launch(MainActivity.class, new Intent(Intent.ACTION_MAIN)).get();
    }

    /**
     * Runs every main-looper task due within the next millis of simulated time, e.g. idle(500) to
     * get past a delay.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void click(View view) {
        view.performClick();
        // idle(0) runs the tasks the click posted for the current time, so their effects are
        // visible on return.
        idle(0);
    }

    static <T extends View> T in(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Intent started(Activity activity) {
        // Pops the next recorded start request, or null when there is none; Robolectric records
        // the intent but does not launch it.
        return shadowOf(activity).getNextStartedActivity();
    }

    static List<TextView> tiles(MainActivity activity) {
        List<TextView> tiles = new ArrayList<>();
        // The left column comes first, then the right, so the order follows the columns rather
        // than reading order.
        for (LinearLayout column : new LinearLayout[]{activity.categoryLeftLinearLayout, activity.categoryRightLinearLayout}) {
            for (int i = 0; i < column.getChildCount(); i++) {
                tiles.add((TextView) column.getChildAt(i));
            }
        }
        return tiles;
    }

    static TextView tile(MainActivity activity, String title) {
        for (TextView tile : tiles(activity)) {
            // A tile's text starts with the title and a newline, so "Games" does not match a tile
            // titled "Games 2".
            if (tile.getText().toString().startsWith(title + "\n")) {
                return tile;
            }
        }
        throw new AssertionError("no tile " + title);
    }

    /** Taps the tile and opens the Category screen that it starts. */
    static Category open(MainActivity activity, String title) {
        click(tile(activity, title));
        // The tap only records an intent, so the Category screen is built from that intent here.
        return launch(Category.class, started(activity)).get();
    }

    /** The bookmark rows as the list shows them. */
    static List<View> rows(Category category) {
        RecyclerView list = category.recyclerView;
        // RecyclerView only creates row views on layout, so it is laid out at a fixed 1000 by 4000
        // pixels; rows past that height are not returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    static String rowText(View row) {
        return ((TextView) row.findViewById(R.id.titleTextView)).getText().toString();
    }

    /** The first view under root that shows exactly the given text. */
    static View withText(View root, String text) {
        // Depth-first, parent before children; returns null when nothing under root matches, which
        // is how the snackbar's UNDO button is found from the root view.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
