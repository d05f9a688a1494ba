/*
 * Drives MainActivity through its main screen as a user would: tiles, the add and edit sheets,
 * search, sort, sizing, clearing, export and import, the menu, app lock, wallpapers and shared
 * text. Each test seeds the stored category string, launches the screen and acts through clicks.
 * It then checks the preferences, toasts, dialogs or started intents that result. The static
 * helpers clipboard, menu, type and share are reused across the tests. type and the lock checks go
 * through the static AppLocker.appLockDialog.
 */
package com.altetec.booksafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

public class MainScreenTest extends AppTest {

    /**
     * Returns the app-wide clipboard, so tests can fill it before an import and read it after an
     * export.
     */
    static ClipboardManager clipboard() {
        return (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * Opens the main menu sheet with its button and returns the newest dialog, so callers can
     * reach the menu's views.
     */
    static Dialog menu(MainActivity activity) {
        click(activity.imageButtonMainMenu);
        return dialog();
    }

    @Test
    public void job01_firstStartSeedsCategoriesBesideTheArchive() {
        MainActivity activity = main();
        // A first start shows four tiles, two per column: Archive plus the three categories
        // checked below.
        assertEquals(2, activity.categoryLeftLinearLayout.getChildCount());
        assertEquals(2, activity.categoryRightLinearLayout.getChildCount());
        // A tile's text holds the title on its first line and the count on its second, so
        // split("\n")[1] picks the count.
        assertEquals("0 archived", tile(activity, "Archive").getText().toString().split("\n")[1]);
        for (String title : new String[]{"Misc", "Games", "Shopping"}) {
            assertEquals("0 bookmarks", tile(activity, title).getText().toString().split("\n")[1]);
            assertTrue(pref("categoriesBS").contains("&categoryTitleBS=" + title + " (#"));
        }

        // With an empty stored string, the no-categories message must be visible.
        seed("");
        TextView nothing = main().findViewById(R.id.no_categories_textView);
        assertEquals(View.VISIBLE, nothing.getVisibility());
        assertTrue(nothing.getText().toString().startsWith("Nothing to show"));
    }

    @Test
    public void job02_addCategoryWithColourTitleAndEmojiSuggestions() {
        seed(MISC);
        MainActivity activity = main();
        click(activity.imageViewAddCategory);
        Dialog sheet = dialog();
        EditText title = in(sheet, R.id.add_category_title_bottom_sheet_editText);
        // Saving with an empty title is refused: the hint turns red and the store stays exactly
        // MISC.
        click(in(sheet, R.id.add_category_bottom_sheet_appCompatButton));
        assertEquals(activity.getColor(R.color.red), title.getCurrentHintTextColor());
        assertEquals(MISC, pref("categoriesBS"));

        click(in(sheet, R.id.add_category_generateTitles_bottom_sheet_textView));
        // Picking the generated Music suggestion fills the title used by the later save.
        click(withText(in(sheet, R.id.add_category_titles_bottom_sheet_linearLayout), "Music"));
        click(in(sheet, R.id.add_category_generateEmoji_bottom_sheet_textView));
        assertTrue(((android.view.ViewGroup) in(sheet, R.id.add_category_emoji_bottom_sheet_linearLayout)).getChildCount() > 0);
        click(in(sheet, R.id.add_category_color_bottom_sheet_cyan));
        click(in(sheet, R.id.add_category_bottom_sheet_appCompatButton));
        // The new category is appended with a numeric (#id), and its cyan colour tag sits before
        // the end marker.
        assertTrue(pref("categoriesBS").matches(".*&categoryTitleBS=Music \\(#\\d+\\)&categoryColorBS=cyan&categoryEndBS!"));
        assertEquals("0 bookmarks", tile(activity, "Music").getText().toString().split("\n")[1]);
    }

    @Test
    public void job03_editCategoryRenamesAndRecoloursKeepingItsBookmarks() {
        seed(GAMES + MISC);
        MainActivity activity = main();
        // A long press opens the add sheet prefilled with the category's title.
        tile(activity, "Games").performLongClick();
        Dialog sheet = dialog();
        EditText title = in(sheet, R.id.add_category_title_bottom_sheet_editText);
        assertEquals("Games", title.getText().toString());
        title.setText("Play");
        click(in(sheet, R.id.add_category_color_bottom_sheet_green));
        click(in(sheet, R.id.add_category_bottom_sheet_appCompatButton));
        String stored = pref("categoriesBS");
        // Renaming keeps the Alpha and Beta bookmarks and puts the colour tag last, while MISC
        // after it is untouched. MISC is quoted because its (#id) parentheses are regex
        // characters.
        assertTrue(stored, stored.matches("&categoryTitleBS=Play \\(#\\d+\\)&categoryItemTitleBS=Alpha.*Beta.*&categoryColorBS=green&categoryEndBS!" + java.util.regex.Pattern.quote(MISC)));
        assertEquals("2 bookmarks", tile(activity, "Play").getText().toString().split("\n")[1]);
    }

    @Test
    public void job04_searchFiltersTilesAfterTheDebounceAndClosingRestoresThem() {
        seed(GAMES + MISC);
        MainActivity activity = main();
        click(activity.imageButtonSearch);
        assertEquals(View.VISIBLE, activity.editTextSearch.getVisibility());
        // Right after typing, the tiles are unchanged. Filtering waits for the debounce delay,
        // which idle(250) lets the looper reach.
        activity.editTextSearch.setText("mis");
        assertEquals(3, tiles(activity).size());
        idle(250);
        // The three tiles shrink to two, and Misc must still be among them.
        assertEquals(2, tiles(activity).size());
        tile(activity, "Misc");
        // A second tap hides the field and, after the delay, restores all three tiles.
        click(activity.imageButtonSearch);
        idle(250);
        assertEquals(View.GONE, activity.editTextSearch.getVisibility());
        assertEquals(3, tiles(activity).size());
    }

    @Test
    public void job05_sortTogglesBetweenAlphabeticalAndStoredOrder() {
        seed(MISC + GAMES);
        MainActivity activity = main();
        // Alphabetical order is the default, with Archive first.
        assertEquals("Archive", tiles(activity).get(0).getText().toString().split("\n")[0]);
        click(activity.imageButtonSortCategories);
        assertEquals("Category sort type; Default (unsorted)", toast());
        // The default passed here is the opposite of the expected value, so the check fails if the
        // key was never written.
        assertFalse(prefs().getBoolean("isSortingCategoriesAlphabetically", true));
        assertEquals("Games", tiles(activity).get(0).getText().toString().split("\n")[0]);
        click(activity.imageButtonSortCategories);
        assertEquals("Category sort type; Alphabetically", toast());
        assertTrue(prefs().getBoolean("isSortingCategoriesAlphabetically", false));
    }

    @Test
    public void job06_listOptionsSetTheTileSize() {
        seed(MISC);
        MainActivity activity = main();
        // Each row pairs a size option with the minimum tile height it must set: tiny 175, small
        // 250, default 500.
        int[][] sizes = {{R.id.category_list_options_size_bottom_sheet_textView_tiny, 175},
                {R.id.category_list_options_size_bottom_sheet_textView_small, 250},
                {R.id.category_list_options_size_bottom_sheet_textView_default, 500}};
        for (int[] size : sizes) {
            click(activity.imageButtonListOptions);
            click(in(dialog(), size[0]));
            assertEquals(size[1], tile(activity, "Misc").getMinHeight());
        }
        // Default is clicked last, so it is the value left in the preference.
        assertEquals("default", pref("categoryListSize"));
    }

    @Test
    public void job07_clearRemovesOnlyEmptyCategories() {
        seed(MISC + GAMES);
        MainActivity activity = main();
        // Only GAMES, the category that has bookmarks, is left after the clear.
        click(activity.imageButtonClear);
        assertEquals(GAMES, pref("categoriesBS"));
        assertEquals("Cleared all empty categories", toast());
    }

    @Test
    public void job08_exportSharesCsvLines() {
        // Appends a killAppBS flag to Beta's link, to check that export keeps such flags out of
        // the link.
        seed(GAMES.replace("https://beta.org", "https://beta.org&killAppBS=true") + MISC);
        MainActivity activity = main();
        click(activity.imageButtonExport);
        Intent intent = started(activity);
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        // Export writes one category,title,link line per bookmark, each ending in a newline, and
        // Misc adds no line.
        assertEquals("Games,Alpha,https://alpha.org\nGames,Beta,https://beta.org\n", intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void job09_menuExportCopiesTheStore() {
        seed(GAMES);
        click(in(menu(main()), R.id.main_menu_bottom_sheet_export_textView));
        // The menu export copies the raw stored string, tags and all.
        assertEquals(GAMES, clipboard().getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void job10_menuImportTakesTheClipboardOrElseATextFile() throws Exception {
        seed(MISC);
        // The controller is kept so the activity can be recreated before the picker's result
        // arrives.
        ActivityController<MainActivity> controller = launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        MainActivity activity = controller.get();
        clipboard().setPrimaryClip(ClipData.newPlainText("", GAMES));
        click(in(menu(activity), R.id.main_menu_bottom_sheet_import_textView));
        assertEquals(GAMES, pref("categoriesBS"));

        // A bare link is not store data, so the store is kept and a GET_CONTENT file picker starts
        // instead.
        clipboard().setPrimaryClip(ClipData.newPlainText("", "https://example.org"));
        click(in(menu(activity), R.id.main_menu_bottom_sheet_import_textView));
        assertEquals(GAMES, pref("categoriesBS"));
        assertEquals("android.intent.action.GET_CONTENT", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        clipboard().setPrimaryClip(ClipData.newPlainText("", ""));
        click(in(menu(activity), R.id.main_menu_bottom_sheet_import_textView));
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.intent.action.GET_CONTENT", picker.intent.getAction());
        File file = File.createTempFile("backup", ".txt");
        Files.writeString(file.toPath(), MISC + "\n");
        // The result goes to a recreated activity, so the import must not depend on state held by
        // the instance that started the picker.
        controller.recreate();
        shadowOf(controller.get()).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The file held MISC plus a newline, yet the store equals MISC, so the trailing newline is
        // dropped.
        assertEquals(MISC, pref("categoriesBS"));
    }

    @Test
    public void job11_editDataSavesWhatIsTyped() {
        seed(MISC);
        MainActivity activity = main();
        click(in(menu(activity), R.id.main_menu_bottom_sheet_edit_data_textView));
        Dialog editor = dialog();
        EditText body = in(editor, R.id.activity_custom_dialog_body_editText);
        // The editor opens prefilled with the whole stored string.
        assertEquals(MISC, body.getText().toString());
        body.setText(GAMES);
        click(in(editor, R.id.activity_custom_dialog_positive_textView_button));
        assertEquals(GAMES, pref("categoriesBS"));
        assertEquals("2 bookmarks", tile(activity, "Games").getText().toString().split("\n")[1]);
    }

    @Test
    public void job12_clearAllDataAndArchivesUndo() {
        // The archive is seeded and then read back, so the undo check compares against exactly
        // what was stored.
        seed(GAMES).putString("archivedBookmarksBS", "&categoryItemTitleBS=Old (#3)&categoryItemLinkBS=https://old.org&categoryItemEndBS!").commit();
        String archive = pref("archivedBookmarksBS");
        MainActivity activity = main();
        // The UNDO action is looked up from the root view because it is not inside the menu
        // dialog.
        View screen = activity.relativeLayoutMain.getRootView();
        click(in(menu(activity), R.id.main_menu_bottom_sheet_clear_data_textView));
        assertEquals("", pref("categoriesBS"));
        click(withText(screen, "UNDO"));
        assertEquals(GAMES, pref("categoriesBS"));

        click(in(menu(activity), R.id.main_menu_bottom_sheet_clear_archive_textView));
        assertEquals("", pref("archivedBookmarksBS"));
        // Clearing the archive also resets the Archive tile's count to zero.
        assertEquals("0 archived", tile(activity, "Archive").getText().toString().split("\n")[1]);
        click(withText(screen, "UNDO"));
        assertEquals(archive, pref("archivedBookmarksBS"));
    }

    @Test
    public void job13_menuShareFeedbackUpdatesPolicyMoreAndRating() {
        seed(MISC);
        MainActivity activity = main();
        // The share text carries the store link built from the app's package id.
        click(in(menu(activity), R.id.add_category_share_bottom_sheet_imageButton));
        assertTrue(started(activity).getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.altetec.booksafe"));
        click(in(menu(activity), R.id.main_menu_bottom_sheet_feedback_textView));
        // Feedback starts a chooser that wraps the mail intent, so the subject is read from
        // EXTRA_INTENT.
        Intent mail = started(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("BookSafe Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        click(in(menu(activity), R.id.main_menu_bottom_sheet_update_textView));
        assertEquals("market://details?id=com.altetec.booksafe", started(activity).getDataString());
        click(in(menu(activity), R.id.main_menu_bottom_sheet_privacy_policy_textView));
        assertTrue(started(activity).getDataString().endsWith("policy6.html"));
        click(in(menu(activity), R.id.main_menu_bottom_sheet_more_textView));
        assertEquals("https://developer.example/", started(activity).getDataString());

        RatingBar rating = in(menu(activity), R.id.ratingBarMain);
        // The listener is called directly as a user change, and a rating of 4 opens the store
        // page.
        rating.getOnRatingBarChangeListener().onRatingChanged(rating, 4, true);
        assertEquals("market://details?id=com.altetec.booksafe", started(activity).getDataString());
        rating = in(menu(activity), R.id.ratingBarMain);
        // A rating of 2 starts a chooser instead of opening the store.
        rating.getOnRatingBarChangeListener().onRatingChanged(rating, 2, true);
        assertEquals(Intent.ACTION_CHOOSER, started(activity).getAction());
    }

    @Test
    public void job14_ratingDialogOnTheFourthAndEleventhStart() {
        // With the counter seeded at 2, the first launch must show no rating dialog and the second
        // must show one.
        seed(MISC).putInt("appStartCounter", 2).commit();
        main();
        assertNull(dialog());
        main();
        RatingBar rating = in(dialog(), R.id.chat_options_rate_ratingBar);
        rating.getOnRatingBarChangeListener().onRatingChanged(rating, 5, true);
        assertFalse(dialog().isShowing());
        // A counter of 10 makes the next launch show the dialog again, as a new instance.
        prefs().edit().putInt("appStartCounter", 10).commit();
        main();
        assertTrue(dialog().isShowing());
        assertTrue(in(dialog(), R.id.chat_options_rate_ratingBar) != rating);
    }

    @Test
    public void job15_monthlyBackupReminderOpensTheMenu() {
        // The stored month is one past the current one, wrapping December (11) to January (0), so
        // it differs from this month and the reminder fires.
        seed(MISC).putInt("lastSavedMonth", (Calendar.getInstance().get(Calendar.MONTH) + 1) % 12).commit();
        MainActivity activity = main();
        View screen = activity.relativeLayoutMain.getRootView();
        assertTrue(withText(screen, "Remember to backup/export your data regularly") != null);
        click(withText(screen, "DO IT NOW"));
        assertTrue(in(dialog(), R.id.main_menu_bottom_sheet_export_textView) != null);
        // Acting on the reminder stores this month. The default of 50 matches no month, so the
        // check fails if nothing was written.
        assertEquals(Calendar.getInstance().get(Calendar.MONTH), prefs().getInt("lastSavedMonth", 50));
    }

    /**
     * Maps each digit to its key: digit - '0' turns '7' into index 7. Any non-digit character
     * falls outside the array and throws.
     */
    static void type(String digits) {
        for (char digit : digits.toCharArray()) {
            click(AppLocker.appLockDialog.findViewById(new int[]{R.id.activity_app_lock_key0, R.id.activity_app_lock_key1,
                    R.id.activity_app_lock_key2, R.id.activity_app_lock_key3, R.id.activity_app_lock_key4, R.id.activity_app_lock_key5,
                    R.id.activity_app_lock_key6, R.id.activity_app_lock_key7, R.id.activity_app_lock_key8, R.id.activity_app_lock_key9}[digit - '0']));
        }
    }

    @Test
    public void job16_appLockSetsAPinThatLaterStartsAsk() {
        seed(MISC);
        click(in(menu(main()), R.id.main_menu_bottom_sheet_app_lock_switchCompat));
        // Typing 129, deleting the 9 with backspace, then typing 34 leaves 1234 to save on Done.
        type("129");
        click(AppLocker.appLockDialog.findViewById(R.id.activity_app_lock_key_backspace));
        type("34");
        click(AppLocker.appLockDialog.findViewById(R.id.activity_app_lock_done_imageButton));
        assertEquals("1234", pref("appLockCode"));

        MainActivity locked = main();
        assertTrue(AppLocker.appLockDialog.isShowing());
        // A wrong code keeps the dialog open, and clear empties the entry before the right code is
        // typed.
        type("1233");
        assertTrue(AppLocker.appLockDialog.isShowing());
        click(AppLocker.appLockDialog.findViewById(R.id.activity_app_lock_key_clear));
        type("1234");
        assertFalse(AppLocker.appLockDialog.isShowing());
        assertFalse(locked.isFinishing());

        MainActivity dismissed = main();
        // Dismissing the lock dialog without the code finishes the activity once the looper has
        // run.
        AppLocker.appLockDialog.dismiss();
        idle(0);
        assertTrue(dismissed.isFinishing());

        // The switch shows as checked while a code is stored, and turning it off clears the code.
        SwitchCompat lock = in(menu(locked), R.id.main_menu_bottom_sheet_app_lock_switchCompat);
        assertTrue(lock.isChecked());
        click(lock);
        assertEquals("", pref("appLockCode"));
    }

    @Test
    public void job17_wallpaperIsSavedAndTintsTheRecreatedScreen() {
        seed(MISC);
        ActivityController<MainActivity> controller = launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        click(controller.get().imageButtonTheme);
        // The ocean gradient saves itself and a Dark background, and the recreated screen is in
        // dark mode.
        click(in(dialog(), R.id.wallpaper_gradient_ocean));
        assertEquals("wallpaper_gradient_ocean", pref("currentWallpaper"));
        assertEquals("Dark", pref("backgroundColor"));
        MainActivity recreated = controller.get();
        assertTrue(MainActivity.isDarkMode);
        assertTrue(recreated.relativeLayoutMain.getBackground() instanceof GradientDrawable);
        click(in(menu(recreated), R.id.main_menu_bottom_sheet_edit_data_textView));
        assertTrue(in(dialog(), R.id.activity_custom_dialog_relativeLayout).getBackground() instanceof GradientDrawable);

        click(recreated.imageButtonTheme);
        click(in(dialog(), R.id.wallpaper_custom));
        Dialog custom = dialog();
        ((SeekBar) in(custom, R.id.activity_custom_dialog_seekBar_red)).setProgress(255);
        ((SeekBar) in(custom, R.id.activity_custom_dialog_seekBar_green)).setProgress(0);
        ((SeekBar) in(custom, R.id.activity_custom_dialog_seekBar_blue)).setProgress(16);
        // Red 255, green 0 and blue 16 give the hex pairs FF, 00 and 10, hence #FF0010.
        assertEquals("#FF0010", ((TextView) in(custom, R.id.activity_wallpaper_custom_colour_hex_textView)).getText().toString());
        // With the dark mode switch clicked before saving, the saved background is Light and dark
        // mode is off.
        click(in(custom, R.id.activity_wallpaper_custom_colour_dark_mode_switchCompat));
        click(in(custom, R.id.activity_wallpaper_custom_colour_save_appCompatButton));
        assertEquals("#FF0010", pref("customThemeColourHex"));
        assertEquals("wallpaper_custom", pref("currentWallpaper"));
        assertEquals("Light", pref("backgroundColor"));
        assertFalse(MainActivity.isDarkMode);

        click(controller.get().imageButtonTheme);
        click(in(dialog(), R.id.wallpaper_custom));
        click(in(dialog(), R.id.activity_wallpaper_custom_colour_delete_appCompatButton));
        // The concatenation is empty only if delete cleared both preferences.
        assertEquals("", pref("customThemeColourHex") + pref("currentWallpaper"));
        // Passes only when the main background is no longer a GradientDrawable.
        assertNull(controller.get().relativeLayoutMain.getBackground() instanceof GradientDrawable ? "tinted" : null);
    }

    static MainActivity share(String text, String subject) {
        // Builds a plain-text send intent as another app would, adding the subject only when one
        // is given.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        return launch(MainActivity.class, intent).get();
    }

    @Test
    public void job18_sharedLinkIsAddedToTheTappedCategory() {
        seed(GAMES + MISC);
        MainActivity activity = share("https://www.example.org/page", null);
        // With no subject, the prompt offers Untitled as the title.
        assertTrue(activity.textViewTopToast.getText().toString().startsWith("Select a category to add Untitled"));
        click(tile(activity, "Archive"));
        assertEquals("Cannot add to Archive", toast());
        // Extensions set here are appended after the link that the next tap adds.
        MainActivity.extensionsToAdd = "&killAppBS=true";
        click(tile(activity, "Misc"));
        // The bookmark lands in Misc, which keeps its (#6) id and stays after GAMES. EXAMPLE comes
        // from the link's host, and the flag follows the link.
        assertTrue(pref("categoriesBS").matches(GAMES.replace("(", "\\(").replace(")", "\\)")
                + "&categoryTitleBS=Misc \\(#6\\)&categoryItemTitleBS=EXAMPLE \\(#\\d+\\)&categoryItemLinkBS=https://www.example.org/page&killAppBS=true&categoryItemEndBS!&categoryEndBS!"));
        idle(250);
        // After a shared bookmark is added, the screen closes following a short delay.
        assertTrue(activity.isFinishing());

        activity = share("https://news.org", "Morning news");
        // With the title field emptied, the share subject becomes the bookmark's title.
        activity.editTextQuickShareTitle.setText("");
        click(tile(activity, "Games"));
        assertTrue(pref("categoriesBS").contains("&categoryItemTitleBS=Morning news (#"));

        activity = share("https://abort.org", null);
        // Tapping the prompt aborts the share: the screen closes and the pending shared text is
        // cleared.
        click(activity.textViewTopToast);
        assertTrue(activity.isFinishing());
        assertEquals("", MainActivity.passedSharedText);

        // Backing out must leave nothing pending, so a later normal launch opens the category
        // instead of adding to it.
        share("https://stale.org", null).onBackPressed();
        activity = main();
        click(tile(activity, "Misc"));
        assertEquals(Category.class.getName(), started(activity).getComponent().getClassName());
        assertFalse(pref("categoriesBS").contains("stale.org"));

        // Text that is not a link gets a toast, and the screen closes.
        activity = share("just some words", null);
        assertEquals("Invalid link", toast());
        assertTrue(activity.isFinishing());
    }
}
