/*
 * Pins down rules beneath the screens. It covers how CSVParser and HTMLParser turn text into
 * titled links and how Tools.replaceExtensions strips bookmark flags. It also covers how category
 * edits handle colour, duplicates and per-category extension preferences, how AppLocker treats
 * empty codes, and which toasts report failed pastes and title lookups.
 */
package com.altetec.booksafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.List;

public class RulesTest extends AppTest {

    @Test
    public void csvParserKeepsOneLinkALineWithTitlesFromTheOtherFields() {
        // Seven lines give six items, because "no link,here" has no link and is dropped. Fields
        // split on commas or semicolons, \r\n ends a line and surrounding quotes are removed.
        List<CSVParser.ParsedItem> items = CSVParser.parseCSV(
                "\"News\";https://a.org\r\nhttps://b.org\nFolder,News,Extra,https://c.org\nno link,here\n'Quoted', https://d.org ,x"
                        + "\nKept,,https://e.org\n\"Hello, big; world\",https://f.org");
        assertEquals(6, items.size());
        assertEquals("News", items.get(0).getTitle());
        assertEquals("https://a.org", items.get(0).getLink());
        assertEquals("Empty title", items.get(1).getTitle());
        // Here the first two fields are joined with no separator, and Extra is not part of the
        // title.
        assertEquals("FolderNews", items.get(2).getTitle());
        assertEquals("https://c.org", items.get(2).getLink());
        // The field after the link becomes the title, and the spaces around the link are trimmed.
        assertEquals("x", items.get(3).getTitle());
        assertEquals("https://d.org", items.get(3).getLink());
        // The empty middle field is skipped.
        assertEquals("Kept", items.get(4).getTitle());
        // A quoted field keeps its commas and semicolons.
        assertEquals("Hello, big; world", items.get(5).getTitle());
        assertEquals("https://f.org", items.get(5).getLink());
    }

    @Test
    public void htmlParserTakesHttpLinksWithTheirTextOnly() {
        List<HTMLParser.ParsedItem> items = HTMLParser.parseHTML(
                "<a href=\"https://a.org\"></a><A HREF=\"ftp://b.org\">B</A><a class=\"x\" href='http://c.org/p?q=1'>\n <i>C</i> page </a>text");
        // The ftp link is skipped, leaving two items.
        assertEquals(2, items.size());
        // An anchor with no text gets the Empty title placeholder.
        assertEquals("Empty title", items.get(0).getTitle());
        assertEquals("https://a.org", items.get(0).getLink());
        // Inner tags are stripped and whitespace is collapsed, while a single-quoted href keeps
        // its query string.
        assertEquals("C page", items.get(1).getTitle());
        assertEquals("http://c.org/p?q=1", items.get(1).getLink());
    }

    @Test
    public void replaceExtensionsRemovesEveryFlagAndKeepsTheStructureTags() {
        String item = "&categoryItemTitleBS=A (#1)&categoryItemLinkBS=https://a.org&hideBookmarkLinkBS=true&markBookmarkOpenedBS=true"
                + "&markBookmarkOpenedBS=false&openBookmarkWithBrowserBS=Chrome&openBookmarkWithBrowserBS=Firefox&openBookmarkWithBrowserBS=Brave"
                + "&openBookmarkWithBrowserBS=DDG&useInAppBrowser=true&showOpenChooserBS=true&archiveBookmarkLinkBS=true"
                + "&selfDestructBookmarkBS=true&killAppBS=true&categoryItemEndBS!&categoryColorBS=red&categoryEndBS!";
        // Every flag is removed, repeats included, while the structure and colour tags stay in
        // order.
        assertEquals("&categoryItemTitleBS=A (#1)&categoryItemLinkBS=https://a.org&categoryItemEndBS!&categoryColorBS=red&categoryEndBS!",
                new Tools().replaceExtensions(item));
    }

    @Test
    public void categoryEditsResetColourDuplicateAndDeleteWithItsExtensions() {
        // Extensions live in their own preference, keyed by the title with its (#id) plus "
        // Extensions".
        seed(GAMES + MISC).putString("Games (#5) Extensions", "&killAppBS=true").commit();
        MainActivity activity = main();
        tile(activity, "Games").performLongClick();
        // Reset drops the colour tag entirely.
        click(in(dialog(), R.id.add_category_color_bottom_sheet_reset));
        click(in(dialog(), R.id.add_category_bottom_sheet_appCompatButton));
        String games = pref("categoriesBS").replace(MISC, "");
        assertTrue(games, games.matches("&categoryTitleBS=Games \\(#\\d+\\)&categoryItemTitleBS=Alpha.*&categoryItemEndBS!&categoryEndBS!"));

        tile(activity, "Misc").performLongClick();
        click(in(dialog(), R.id.add_category_color_bottom_sheet_pink));
        // Duplicate appends a copy with a new id and pink colour, leaving the original Misc
        // intact.
        click(in(dialog(), R.id.add_category_duplicate_bottom_sheet_imageButton));
        assertTrue(pref("categoriesBS").matches(".*" + java.util.regex.Pattern.quote(MISC) + "&categoryTitleBS=Misc \\(#\\d+\\)&categoryColorBS=pink&categoryEndBS!"));

        // Cuts the saved title with its (#id) from between the title tag and the first item tag,
        // to build the extensions key.
        String title = games.substring("&categoryTitleBS=".length(), games.indexOf("&categoryItemTitleBS="));
        prefs().edit().putString(title + " Extensions", "&killAppBS=true").commit();
        tile(activity, "Games").performLongClick();
        click(in(dialog(), R.id.add_category_delete_bottom_sheet_imageButton));
        assertTrue(!pref("categoriesBS").contains("Games"));
        // Deleting the category also removes its extensions preference.
        assertTrue(!prefs().contains(title + " Extensions"));

        Dialog last = dialog();
        tile(activity, "Archive").performLongClick();
        // Archive opens no sheet, so the newest dialog is still the earlier one.
        assertEquals(last, dialog());
    }

    @Test
    public void appLockNeverUnlocksWithoutACodeAndAnEmptyDoneKeepsTheOldOne() {
        seed(MISC).putString("appLockCode", "77").commit();
        MainActivity activity = main();
        AppLocker locker = new AppLocker();
        locker.showAppLockDialog(activity, false);
        // Pressing Done with nothing typed keeps the stored code 77.
        click(AppLocker.appLockDialog.findViewById(R.id.activity_app_lock_done_imageButton));
        assertEquals("77", pref("appLockCode"));

        prefs().edit().putString("appLockCode", "").commit();
        locker.showAppLockDialog(activity, true);
        // An empty stored code and an empty entry must not count as a match.
        locker.appLockCodeChecker(AppLocker.appLockDialog, "");
        assertTrue(!locker.appUnlocked);
        EditText pin = AppLocker.appLockDialog.findViewById(R.id.activity_app_lock_pin_textView);
        pin.setText("5");
        assertTrue(AppLocker.appLockDialog.isShowing());
        // The field masks every character but the last, so 45 shows as a bullet then 5.
        assertEquals('5', pin.getTransformationMethod().getTransformation("45", pin).charAt(1));
        assertEquals('•', pin.getTransformationMethod().getTransformation("45", pin).charAt(0));

        // In landscape the keypad is hidden, so the code is typed straight into the field.
        RuntimeEnvironment.setQualifiers("+land");
        new AppLocker().showAppLockDialog(main(), false);
        assertEquals(View.GONE, AppLocker.appLockDialog.findViewById(R.id.activity_app_lock_linearLayout).getVisibility());
        ((EditText) AppLocker.appLockDialog.findViewById(R.id.activity_app_lock_pin_textView)).setText("5678");
        click(AppLocker.appLockDialog.findViewById(R.id.activity_app_lock_done_imageButton));
        assertEquals("5678", pref("appLockCode"));
    }

    @Test
    public void pasteAndTitleFailuresSaySo() throws Exception {
        Category category = open(seedAndMain(), "Games");
        ((ClipboardManager) category.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "no link"));
        click(category.imageViewAddCategory);
        Dialog sheet = dialog();
        click(in(sheet, R.id.add_category_paste_bottom_sheet_textView));
        idle(250);
        assertEquals("Failed to get a link from the clipboard", toast());

        int closedPort;
        // Port 0 gives a free port, and closing it at once leaves nothing listening, so the fetch
        // cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ((EditText) in(sheet, R.id.add_category_link_bottom_sheet_editText)).setText("http://127.0.0.1:" + closedPort + "/");
        TextView generate = in(sheet, R.id.add_category_generateTitle_bottom_sheet_textView);
        click(generate);
        // Waits up to 100 × 50 ms, about five seconds, for the button to re-enable, running
        // pending main-looper tasks each round.
        for (int i = 0; i < 100 && !generate.isEnabled(); i++) {
            Thread.sleep(50);
            idle(0);
        }
        assertEquals("Failed to get a title from the page", toast());
        // A failed lookup leaves the title empty.
        assertEquals("", ((EditText) in(sheet, R.id.add_category_title_bottom_sheet_editText)).getText().toString());
    }

    static MainActivity seedAndMain() {
        seed(GAMES + MISC);
        return main();
    }
}
