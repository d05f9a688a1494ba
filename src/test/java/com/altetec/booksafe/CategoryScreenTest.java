/*
 * Exercises the bookmark list screen, reaching it the way a user does. Each test seeds the store
 * and taps a category tile on the main screen. Then it drives rows, bottom sheets and toolbar
 * buttons, checking both the shown rows and the serialized categoriesBS string. Per-bookmark
 * extensions are "&key=value" suffixes on a stored link, and the tests check their effect when the
 * row is tapped. One test serves a page from a local HTTP server so the title fetch can be checked
 * without the network.
 */
package com.altetec.booksafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

public class CategoryScreenTest extends AppTest {

    /**
     * A bare item with no category wrapper, the form the archivedBookmarksBS key holds.
     */
    static final String ARCHIVED = "&categoryItemTitleBS=Old (#3)&categoryItemLinkBS=https://old.org&categoryItemEndBS!";

    static Category games() {
        seed(GAMES + MISC);
        return open(main(), "Games");
    }

    static Category gamesWithLink(String link) {
        // Only Alpha's link changes, so an extension suffix or non-URL text lands on that item
        // alone.
        seed(GAMES.replace("https://alpha.org", link) + MISC);
        return open(main(), "Games");
    }

    static View row(Category category, String title) {
        for (View row : rows(category)) {
            // Row text is the title, then a newline and the link, so a prefix match finds the row.
            if (rowText(row).startsWith(title)) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    static Dialog sheet(Category category) {
        click(category.imageViewAddCategory);
        return dialog();
    }

    static String games(String stored) {
        // Keeps only the Games block; indexOf returns -1 if MISC is missing, and substring then
        // throws.
        return stored.substring(0, stored.indexOf(MISC));
    }

    @Test
    public void job19_openCategoryShowsTitleColourCountAndList() {
        Category category = games();
        assertEquals("Games", category.textViewTitle.getText().toString());
        assertEquals(category.getColor(R.color.red), category.textViewTitle.getCurrentTextColor());
        assertEquals(category.getColor(R.color.red), category.imageButtonSearch.getImageTintList().getDefaultColor());
        // The count shows the stored items, but the list's default order shows the last stored
        // item, Beta, first.
        assertEquals("2", category.textViewItemCount.getText().toString());
        assertEquals("Beta\nhttps://beta.org", rowText(rows(category).get(0)));

        // seed returns its editor, so the archive key is added and committed a second time; the
        // main screen then offers an Archive tile.
        seed(MISC).putString("archivedBookmarksBS", ARCHIVED).commit();
        Category archive = open(main(), "Archive");
        assertEquals("Archive", archive.textViewTitle.getText().toString());
        assertEquals(1, rows(archive).size());
        for (View hidden : new View[]{archive.imageViewAddCategory, archive.imageButtonImport, archive.imageButtonExport,
                archive.imageButtonClear, archive.imageButtonUniversalExtensions}) {
            assertEquals(View.GONE, hidden.getVisibility());
        }
    }

    @Test
    public void job20_addBookmarkChecksTitleAndLinkThenStoresIt() throws Exception {
        Category category = games();
        Dialog sheet = sheet(category);
        EditText title = in(sheet, R.id.add_category_title_bottom_sheet_editText);
        EditText link = in(sheet, R.id.add_category_link_bottom_sheet_editText);
        View save = in(sheet, R.id.add_category_bottom_sheet_appCompatButton);
        int red = category.getColor(R.color.red);
        // With both fields empty, the title hint turns red; once a title is set, the link hint
        // turns red; "gamma.org" without a scheme leaves the store unchanged.
        click(save);
        assertEquals(red, title.getCurrentHintTextColor());
        title.setText("Gamma");
        click(save);
        assertEquals(red, link.getCurrentHintTextColor());
        link.setText("gamma.org");
        click(save);
        assertEquals(GAMES + MISC, pref("categoriesBS"));

        link.setText("");
        ((ClipboardManager) category.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "see https://gamma.org now"));
        click(in(sheet, R.id.add_category_paste_bottom_sheet_textView));
        idle(250);
        assertEquals("https://gamma.org", link.getText().toString());
        click(save);
        // The new item goes into Games just before its colour, with a title suffix "(#n)" of any
        // digits; the edited block is also stored as lastOpenedCategoryBS.
        assertTrue(pref("categoriesBS").matches(Pattern.quote(GAMES.replace("&categoryColorBS=red&categoryEndBS!", ""))
                + "&categoryItemTitleBS=Gamma \\(#\\d+\\)&categoryItemLinkBS=https://gamma.org&categoryItemEndBS!&categoryColorBS=red&categoryEndBS!"
                + Pattern.quote(MISC)));
        assertEquals(games(pref("categoriesBS")), pref("lastOpenedCategoryBS"));

        // Port 0 lets the system choose a free port; the page title holds "&amp;" to check that
        // the fetched title is decoded.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] page = "<html><head><title>Local &amp; Page</title></head></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        try {
            sheet = sheet(category);
            title = in(sheet, R.id.add_category_title_bottom_sheet_editText);
            ((EditText) in(sheet, R.id.add_category_link_bottom_sheet_editText)).setText("http://127.0.0.1:" + server.getAddress().getPort() + "/&killAppBS=true");
            TextView generate = in(sheet, R.id.add_category_generateTitle_bottom_sheet_textView);
            click(generate);
            // The button is disabled while the fetch runs off the main thread; the loop waits at
            // most 100 times 50 ms, idling the looper so the result posted back is applied.
            assertFalse(generate.isEnabled());
            for (int i = 0; i < 100 && !generate.isEnabled(); i++) {
                Thread.sleep(50);
                idle(0);
            }
            assertEquals("Local & Page", title.getText().toString());
            assertEquals(1f, generate.getAlpha(), 0f);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void job21_editBookmarkSavesDeletesDuplicatesSharesAndMoves() {
        Category category = games();
        row(category, "Alpha").performLongClick();
        Dialog sheet = dialog();
        assertEquals("Alpha", ((EditText) in(sheet, R.id.add_category_title_bottom_sheet_editText)).getText().toString());
        ((EditText) in(sheet, R.id.add_category_title_bottom_sheet_editText)).setText("First");
        click(in(sheet, R.id.add_category_bottom_sheet_appCompatButton));
        // Editing keeps Alpha's place and link; the new title gets a fresh "(#n)".
        assertTrue(pref("categoriesBS").matches("&categoryTitleBS=Games \\(#5\\)&categoryItemTitleBS=First \\(#\\d+\\)&categoryItemLinkBS=https://alpha.org&categoryItemEndBS!&categoryItemTitleBS=Beta.*"));

        row(category, "Beta").performLongClick();
        // Duplicate adds a third row; share sends the link as text and the title as subject;
        // delete removes one Beta, leaving two rows.
        click(in(dialog(), R.id.add_category_duplicate_bottom_sheet_imageButton));
        assertEquals(3, rows(category).size());
        row(category, "Beta").performLongClick();
        click(in(dialog(), R.id.add_category_share_bottom_sheet_imageButton));
        Intent shared = started(category);
        assertEquals("https://beta.org", shared.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Beta", shared.getStringExtra(Intent.EXTRA_SUBJECT));
        row(category, "Beta").performLongClick();
        click(in(dialog(), R.id.add_category_delete_bottom_sheet_imageButton));
        assertEquals(2, rows(category).size());

        row(category, "First").performLongClick();
        // Copy-to sends the link to this app's own package, drops the item from Games and finishes
        // the screen, so the bookmark is moved.
        click(in(dialog(), R.id.add_category_copyTo_bottom_sheet_imageButton));
        Intent moved = started(category);
        assertEquals("com.altetec.booksafe", moved.getPackage());
        assertEquals("https://alpha.org", moved.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(pref("categoriesBS").contains("alpha.org"));
        assertTrue(category.isFinishing());

        // When the link is not a URL, tapping the row opens the edit sheet showing that text
        // instead of a browser.
        category = gamesWithLink("notes to self");
        click(row(category, "Alpha"));
        assertEquals("notes to self", ((EditText) in(dialog(), R.id.add_category_link_bottom_sheet_editText)).getText().toString());
    }

    @Test
    public void job22_tapOpensTheLink() {
        Category category = games();
        click(row(category, "Alpha"));
        Intent intent = started(category);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://alpha.org", intent.getDataString());
    }

    @Test
    public void job22_extensionsTakeEffectWhenOpened() {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Category category = gamesWithLink("https://alpha.org&openBookmarkWithBrowserBS=Firefox");
        click(row(category, "Alpha"));
        // The Firefox package is not installed, so a toast names it and a plain VIEW with no
        // package is started instead.
        assertEquals("Not installed: 'org.mozilla.firefox'", toast());
        Intent fallback = started(category);
        assertEquals("https://alpha.org", fallback.getDataString());
        assertEquals(null, fallback.getPackage());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // Each case reseeds and reopens Games with one extension on Alpha: chooser, in-app browser
        // session, archive copy, opened mark, self-destruct, app kill, hidden link.
        category = gamesWithLink("https://alpha.org&showOpenChooserBS=true");
        click(row(category, "Alpha"));
        assertEquals(Intent.ACTION_CHOOSER, started(category).getAction());

        category = gamesWithLink("https://alpha.org&useInAppBrowser=true");
        click(row(category, "Alpha"));
        assertTrue(started(category).hasExtra("android.support.customtabs.extra.SESSION"));

        category = gamesWithLink("https://alpha.org&archiveBookmarkLinkBS=true");
        click(row(category, "Alpha"));
        // The archived copy holds the link with its extension suffix removed.
        assertEquals("&categoryItemTitleBS=Alpha (#1)&categoryItemLinkBS=https://alpha.org&categoryItemEndBS!", pref("archivedBookmarksBS"));

        category = gamesWithLink("https://alpha.org&markBookmarkOpenedBS=true");
        click(row(category, "Alpha"));
        // Opening flips the mark to false in the stored block and the list's first row is dimmed
        // to half alpha.
        assertTrue(pref("lastOpenedCategoryBS").contains("&categoryItemLinkBS=https://alpha.org&markBookmarkOpenedBS=false&categoryItemEndBS!"));
        assertEquals(0.5f, rows(category).get(0).getAlpha(), 0f);

        category = gamesWithLink("https://alpha.org&selfDestructBookmarkBS=true");
        click(row(category, "Alpha"));
        assertFalse(pref("categoriesBS").contains("alpha.org"));
        assertEquals(1, rows(category).size());

        category = gamesWithLink("https://alpha.org&killAppBS=true");
        click(row(category, "Alpha"));
        assertTrue(category.isFinishing());

        category = gamesWithLink("https://alpha.org&hideBookmarkLinkBS=true");
        assertEquals("Alpha", rowText(row(category, "Alpha")));
    }

    @Test
    public void job23_extensionMenusForABookmarkAndForTheCategory() {
        Category category = games();
        Dialog sheet = sheet(category);
        click(in(sheet, R.id.add_category_extensions_bottom_sheet_linearLayout));
        Dialog extensions = dialog();
        // Chrome is tapped twice, then Brave, then DDG; only openBookmarkWithBrowserBS=DDG is
        // stored, after hideBookmarkLinkBS.
        click(in(extensions, R.id.add_category_hideLink_bottom_sheet_switchCompat));
        click(in(extensions, R.id.force_open_textView_chrome));
        click(in(extensions, R.id.force_open_textView_chrome));
        click(in(extensions, R.id.force_open_textView_brave));
        click(in(extensions, R.id.force_open_textView_ddg));
        extensions.dismiss();
        ((EditText) in(sheet, R.id.add_category_title_bottom_sheet_editText)).setText("Gamma");
        ((EditText) in(sheet, R.id.add_category_link_bottom_sheet_editText)).setText("https://gamma.org");
        click(in(sheet, R.id.add_category_bottom_sheet_appCompatButton));
        assertTrue(pref("categoriesBS").contains("&categoryItemLinkBS=https://gamma.org&hideBookmarkLinkBS=true&openBookmarkWithBrowserBS=DDG&categoryItemEndBS!"));

        // Category-wide extensions are stored under the category title plus " Extensions" and held
        // in a Category static. They apply to every row, so tapping Beta, which has no suffix of
        // its own, finishes the screen.
        click(category.imageButtonUniversalExtensions);
        click(in(dialog(), R.id.add_category_kill_bottom_sheet_switchCompat));
        dialog().dismiss();
        // Runs work posted when the sheet is dismissed before the pref is read.
        idle(0);
        assertEquals("&killAppBS=true", pref("Games (#5) Extensions"));
        assertEquals("&killAppBS=true", Category.universalExtensionsString);
        click(row(category, "Beta"));
        assertTrue(category.isFinishing());
    }

    @Test
    public void job24_searchFiltersBookmarksAfterTheDebounce() {
        Category category = games();
        click(category.imageButtonSearch);
        category.editTextSearch.setText("bet");
        // 500 ms of simulated time passes the search delay; "bet" leaves only Beta, and a second
        // tap on the search button restores both rows.
        idle(500);
        assertEquals(1, rows(category).size());
        assertEquals("Beta\nhttps://beta.org", rowText(rows(category).get(0)));
        click(category.imageButtonSearch);
        idle(500);
        assertEquals(2, rows(category).size());
    }

    @Test
    public void job25_sortTogglesAlphabeticalAndStoredOrder() {
        Category category = games();
        // Each tap toggles the sort and toasts its name: alphabetical puts Alpha first, and
        // default order puts Beta first again.
        click(category.imageButtonSortList);
        assertEquals("Sort type; Alphabetically", toast());
        assertTrue(rowText(rows(category).get(0)).startsWith("Alpha"));
        click(category.imageButtonSortList);
        assertEquals("Sort type; Default (unsorted)", toast());
        assertTrue(rowText(rows(category).get(0)).startsWith("Beta"));
    }

    @Test
    public void job26_deleteAllBookmarksWithUndo() {
        Category category = games();
        click(category.imageButtonDeleteAll);
        assertEquals(0, rows(category).size());
        // Deleting all keeps the category's title and colour; UNDO restores the exact string and
        // both rows.
        assertEquals("&categoryTitleBS=Games (#5)&categoryColorBS=red&categoryEndBS!" + MISC, pref("categoriesBS"));
        click(withText(category.relativeLayoutMain.getRootView(), "UNDO"));
        assertEquals(GAMES + MISC, pref("categoriesBS"));
        assertEquals(2, rows(category).size());

        seed(MISC).putString("archivedBookmarksBS", ARCHIVED).commit();
        Category archive = open(main(), "Archive");
        click(archive.imageButtonDeleteAll);
        // In the archive, delete all empties archivedBookmarksBS, and UNDO puts back the same
        // items.
        assertEquals("", pref("archivedBookmarksBS"));
        click(withText(archive.relativeLayoutMain.getRootView(), "UNDO"));
        assertEquals(ARCHIVED, pref("archivedBookmarksBS"));

        seed(MISC);
        Category empty = open(main(), "Misc");
        // Deleting all in a category with no items still leaves it usable for adding.
        click(empty.imageButtonDeleteAll);
        Dialog sheet = sheet(empty);
        ((EditText) in(sheet, R.id.add_category_title_bottom_sheet_editText)).setText("Kept");
        ((EditText) in(sheet, R.id.add_category_link_bottom_sheet_editText)).setText("https://kept.org");
        click(in(sheet, R.id.add_category_bottom_sheet_appCompatButton));
        assertEquals(1, rows(empty).size());
        assertTrue(pref("categoriesBS").contains("&categoryItemLinkBS=https://kept.org"));
    }

    @Test
    public void job27_importCsvOrHtmlIntoTheCategory() {
        Category category = games();
        click(category.imageButtonImport);
        Dialog sheet = dialog();
        EditText list = in(sheet, R.id.import_list_bottom_sheet_editText);
        // An empty import list turns the text red. A "title,link" line adds a row, while a line
        // with no link is skipped, so 1250 ms later there are three rows.
        click(in(sheet, R.id.add_category_bottom_sheet_appCompatButton));
        assertEquals(category.getColor(R.color.red), list.getCurrentTextColor());
        list.setText("One,https://one.org\nno link here");
        click(in(sheet, R.id.add_category_bottom_sheet_appCompatButton));
        idle(1250);
        assertEquals(3, rows(category).size());

        click(category.imageButtonImport);
        sheet = dialog();
        click(in(sheet, R.id.import_option_textView_HTML));
        ((EditText) in(sheet, R.id.import_list_bottom_sheet_editText)).setText(
                "<DT><A HREF=\"https://two.org\" ADD_DATE=\"1\">Two</A>\n<DT><a href='https://three.org'><b>Three</b></a>\n<p>Just text</p>");
        click(in(sheet, R.id.add_category_bottom_sheet_appCompatButton));
        idle(1250);
        assertEquals(5, rows(category).size());
        assertTrue(pref("categoriesBS").matches(".*&categoryItemTitleBS=Two \\(#\\d+\\)&categoryItemLinkBS=https://two.org&categoryItemEndBS!"
                + "&categoryItemTitleBS=Three \\(#\\d+\\)&categoryItemLinkBS=https://three.org&categoryItemEndBS!&categoryColorBS=red.*"));
    }

    @Test
    public void job28_exportSharesTitleAndLinkLines() {
        Category category = gamesWithLink("https://alpha.org&killAppBS=true");
        click(category.imageButtonExport);
        // Export writes one "title,link" line per item in stored order, with no "(#n)" suffix and
        // no extension suffix.
        assertEquals("Alpha,https://alpha.org\nBeta,https://beta.org\n", started(category).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void job29_clearRemovesBookmarksMarkedOpened() {
        seed(GAMES.replace("https://beta.org", "https://beta.org&markBookmarkOpenedBS=false") + MISC);
        Category category = open(main(), "Games");
        click(category.imageButtonClear);
        // Clear removes Beta, whose link carries markBookmarkOpenedBS=false, and keeps the
        // unmarked Alpha.
        assertEquals("&categoryTitleBS=Games (#5)&categoryItemTitleBS=Alpha (#1)&categoryItemLinkBS=https://alpha.org&categoryItemEndBS!"
                + "&categoryColorBS=red&categoryEndBS!" + MISC, pref("categoriesBS"));
        assertEquals(1, rows(category).size());
    }

    @Test
    public void job30_bookmarkTextAlignment() {
        Category category = games();
        // Each option id is paired with the gravity the row title must have after it is chosen;
        // the last option is stored as "left".
        int[][] alignments = {{R.id.category_list_options_size_bottom_sheet_textView_small, Gravity.CENTER},
                {R.id.category_list_options_size_bottom_sheet_textView_default, Gravity.END | Gravity.CENTER_VERTICAL},
                {R.id.category_list_options_size_bottom_sheet_textView_tiny, Gravity.START | Gravity.CENTER_VERTICAL}};
        for (int[] alignment : alignments) {
            click(category.imageButtonTune);
            click(in(dialog(), alignment[0]));
            assertEquals(alignment[1], ((TextView) rows(category).get(0).findViewById(R.id.titleTextView)).getGravity());
        }
        assertEquals("left", pref("bookmarkListTextAlignment"));
    }
}
