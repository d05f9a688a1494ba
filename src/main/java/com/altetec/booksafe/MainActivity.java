/*
 * Main screen of a bookmark manager that keeps every category and bookmark in one delimited string
 * under the prefs key categoriesBS, with archived bookmarks under archivedBookmarksBS. onCreate
 * applies the saved theme, wires the toolbar buttons, and, when started by a plain-text share of
 * an http link, enters a quick-add mode in which tapping a category tile stores the link there.
 * loadCategories parses the string into tiles split across two columns, and createCategory builds
 * each tile and its click handlers. The bottom-sheet dialogs change the data by text replacement
 * on the stored string and then call onRefresh to rebuild the tiles. Quick-add state, the open
 * prefs and the theme flags sit in public static fields, so their values carry across instances of
 * this screen.
 */
package com.altetec.booksafe;

import static android.content.ContentValues.TAG;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class MainActivity extends AppCompatActivity {

    ImageView imageViewAddCategory, imageViewAddExtensions;
    ImageButton imageButtonSortCategories, imageButtonListOptions, imageButtonClear, imageButtonExport, imageButtonMainMenu, imageButtonSearch, imageButtonTheme;
    Tools tools;
    TextFilePicker textFilePicker;
    public static String firstStart = "true";
    /**
     * Opened once in onCreate and kept static, so every method here reads and writes the same
     * "prefs" file; each change is followed by editor.apply() before anything reads it back.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor editor;
    LinearLayout categoryLeftLinearLayout, categoryRightLinearLayout;
    EditText editTextSearch, editTextQuickShareTitle;
    /**
     * Filter text used by loadCategories; it is only updated when the debounced runnable fires or
     * when search is opened or closed, not on each keystroke.
     */
    String searchText = "";
    /**
     * 250 ms, used as the search debounce, as the delay before showing the keyboard, and as the
     * delay before finishing after a quick add.
     */
    private static final long COOLDOWN_DELAY = 250;
    TextView textViewTopToast;
    RelativeLayout relativeLayoutMain;
    /**
     * Compared with Calendar.MONTH (0 to 11) to decide whether the monthly backup reminder is due.
     */
    public static Integer currentMonth = 0;
    /**
     * Set from the configuration the activity was created with; it chooses white or black icons
     * and text on this screen.
     */
    public static Boolean isDarkMode = false;
    /**
     * Read from prefs in onCreate; backgroundColor equal to "Dark" requests night mode, and any
     * other value, including empty, requests light mode.
     */
    public static String currentWallpaper, backgroundColor, sharedLink = "";
    public static String customThemeColourHex = "";
    public static String hapticFeedback = "true";
    /**
     * One-shot flag: the clear button sets it, the next loadCategories removes empty categories
     * from storage and then resets it.
     */
    Boolean clearEmptyCategories = false;
    /**
     * When true, the free limits apply: adding a category or a quick-added bookmark past the cap
     * opens InAppPurchaseActivity instead.
     */
    public static Boolean isUsingFree = false;
    /**
     * A non-empty value puts the screen in quick-add mode, where a tile tap adds this link rather
     * than opening the category.
     */
    public static String passedSharedText = "";
    public static String passedSharedTextTitle = "";
    /**
     * Suffix appended to the shared link when it is stored; cleared whenever quick-add ends.
     */
    public static String extensionsToAdd = "";
    /**
     * Main-thread handler and pending runnable for the search debounce; the runnable is kept so
     * the next keystroke can cancel it.
     */
    private final Handler handlerSearch = new Handler(Looper.getMainLooper());
    private Runnable runnable;
    /**
     * Registered in a field initializer so registration happens before the activity is started,
     * which the Activity Result API requires.
     */
    private final ActivityResultLauncher<Intent> filePickerLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                // A result without data (for example a cancelled picker) is dropped and
                // TextFilePicker is not told.
                if (result.getData() != null) {
                    textFilePicker.handleActivityResult(result.getResultCode(), result.getData());
                }
            });

    /**
     * Steps run in a set order: prefs are opened first because the theme choice reads them, night
     * mode is set before super.onCreate, views are looked up before any call that reaches
     * loadCategories, and the share intent is read before first-start seeding so the banner is
     * ready when the tiles are built.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Must come before the theme check below, which needs backgroundColor.
        prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        editor = prefs.edit();
        backgroundColor = prefs.getString("backgroundColor", "");

        // Handle app theme
        int currentUiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        // Night mode is chosen before super.onCreate so the activity is created with the wanted
        // theme; when the current configuration already matches the saved choice only a log line
        // is written, otherwise the default mode is changed, which AppCompat can answer by
        // recreating the activity.
        if (backgroundColor.equals("Dark")) {
            if (currentUiMode == Configuration.UI_MODE_NIGHT_YES) {

                Log.d(TAG, "onCreate: dark mode set");

            } else {

                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);

            }
        } else {

            if (currentUiMode == Configuration.UI_MODE_NIGHT_NO) {

                Log.d(TAG, "onCreate: light mode set");

            } else {

                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

            }
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        currentWallpaper = prefs.getString("currentWallpaper", "");
        customThemeColourHex = prefs.getString("customThemeColourHex", "");
        currentMonth = prefs.getInt("lastSavedMonth", 50); // 50 is never a valid month
        tools = new Tools();
        // A picker opened by an earlier instance of this screen hands its result to this one.
        textFilePicker = new TextFilePicker(MainActivity.this, filePickerLauncher);

        // Read again after super.onCreate so isDarkMode matches the configuration actually in use;
        // any mode other than yes or no leaves the previous static value in place.
        int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_NO:
                isDarkMode = false;
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                isDarkMode = true;
                break;
        }
        textViewTopToast = findViewById(R.id.top_toast_textView);
        TextView textViewMainTitle = findViewById(R.id.main_title_textView);
        // The title from the layout is shown in bold followed by the build's version name, for
        // example "<b>BookSafe</b> 1.2".
        textViewMainTitle.setText(Tools.fromHtml("<b>" + textViewMainTitle.getText().toString() + "</b> " + BuildConfig.VERSION_NAME));
        textViewMainTitle.setOnClickListener(view -> {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://developer.example/")));
        });

        imageViewAddCategory = findViewById(R.id.add_category_imageView);
        imageViewAddExtensions = findViewById(R.id.add_extensions_imageView);
        imageViewAddExtensions.setOnClickListener(view -> {
            tools.getExtensionsMenuDialog(MainActivity.this);
        });

        imageButtonMainMenu = findViewById(R.id.main_menu_imageButton);
        imageButtonSearch = findViewById(R.id.main_menu_search_imageButton);
        imageButtonTheme = findViewById(R.id.main_menu_theme_imageButton);
        imageButtonListOptions = findViewById(R.id.main_category_style_imageButton);
        imageButtonClear = findViewById(R.id.main_category_clear_imageButton);
        imageButtonSortCategories = findViewById(R.id.main_category_sort_imageButton);
        imageButtonExport = findViewById(R.id.main_category_export_imageButton);
        categoryLeftLinearLayout = findViewById(R.id.category_left_linearLayout);
        categoryRightLinearLayout = findViewById(R.id.category_right_linearLayout);

        editTextSearch = findViewById(R.id.search_editText);
        editTextQuickShareTitle = findViewById(R.id.main_share_add_link_title_editText);

        CardView searchCardView = findViewById(R.id.search_cardView);
        tools.setWallpaperViewTint(this, searchCardView);
        CardView addCategoryCardView = findViewById(R.id.add_category_cardView);
        tools.setWallpaperViewTint(this, addCategoryCardView);
        CardView addExtensionsCardView = findViewById(R.id.add_extensions_cardView);
        tools.setWallpaperViewTint(this, addExtensionsCardView);

        imageViewAddCategory.setOnClickListener(v -> {

            // for free version, limit the number of categories you can add to 10
            int maxCategories = 10;
            // Splitting on the title marker yields a leading empty piece, so nine stored
            // categories give a length of ten and reach the limit; an empty store gives a length
            // of one.
            String[] categoriesStrings = prefs.getString("categoriesBS", "").split("&categoryTitleBS=");
            if (categoriesStrings.length >= maxCategories && isUsingFree) {

                Toast.makeText(this, "Maximum categories created", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, InAppPurchaseActivity.class));

            } else {

                getCategoryCreateDialog("", "");

            }
        });
        imageButtonMainMenu.setOnClickListener(view -> {
            getMainMenuDialog();
        });

        imageButtonSearch.setOnClickListener(view -> {

            // The search button toggles: with the field visible it closes search and restores the
            // add button, otherwise it opens the field and hides the add button.
            if (editTextSearch.getVisibility() == View.VISIBLE) {

                // searchText is reset directly as well, because setText only schedules a debounced
                // refresh and the tiles should not stay filtered until it fires.
                editTextSearch.setText("");
                searchText = "";
                editTextSearch.setVisibility(View.GONE);
                editTextSearch.clearFocus();
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                if (isDarkMode) {
                    imageButtonSearch.setImageResource(R.drawable.round_custom_search_white_48dp);
                } else {
                    imageButtonSearch.setImageResource(R.drawable.round_custom_search_black_48dp);
                }
                imageViewAddCategory.setVisibility(View.VISIBLE);

            } else {

                editTextSearch.setText("");
                searchText = "";
                editTextSearch.setVisibility(View.VISIBLE);
                editTextSearch.requestFocus();
                // The keyboard request waits 250 ms, giving the newly visible field time to take
                // focus first.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(editTextSearch, InputMethodManager.SHOW_IMPLICIT);
                    }
                }, COOLDOWN_DELAY);
                if (isDarkMode) {
                    imageButtonSearch.setImageResource(R.drawable.round_close_white_48dp);
                } else {
                    imageButtonSearch.setImageResource(R.drawable.round_close_black_48dp);
                }
                imageViewAddCategory.setVisibility(View.GONE);

            }
            tools.vibrate(MainActivity.this);
        });
        imageButtonTheme.setOnClickListener(view -> {
            tools.showWallpapers(MainActivity.this);
        });
        imageButtonListOptions.setOnClickListener(view -> {
            getCategoryListOptionsDialog();
        });

        imageButtonSortCategories.setOnClickListener(view -> {

            // The stored flag defaults to true, so the first tap on a fresh install switches to
            // unsorted order.
            if (!prefs.getBoolean("isSortingCategoriesAlphabetically", true)) {

                editor.putBoolean("isSortingCategoriesAlphabetically", true);
                editor.apply();
                Toast.makeText(MainActivity.this, "Category sort type; Alphabetically", Toast.LENGTH_SHORT).show();

            } else {

                editor.putBoolean("isSortingCategoriesAlphabetically", false);
                editor.apply();
                Toast.makeText(MainActivity.this, "Category sort type; Default (unsorted)", Toast.LENGTH_SHORT).show();

            }

            // Rebuilds the tiles at once so the new order shows without waiting for onResume.
            loadCategories();
            tools.vibrate(MainActivity.this);

        });
        imageButtonClear.setOnClickListener(view -> {

            // onRefresh reaches loadCategories, which reads this flag, removes every category with
            // zero items from storage, and resets it.
            clearEmptyCategories = true;
            onRefresh();
            Toast.makeText(MainActivity.this, "Cleared all empty categories", Toast.LENGTH_SHORT).show();
            tools.vibrate(MainActivity.this);

        });
        // Long press only names the action; it does not clear anything, and returning true stops
        // the click from also firing.
        imageButtonClear.setOnLongClickListener(v -> {

            Toast.makeText(MainActivity.this, "Clear all empty categories", Toast.LENGTH_SHORT).show();
            return true;

        });
        imageButtonExport.setOnClickListener(view -> { // export as .csv

            StringBuilder csvData = new StringBuilder();

            String[] categoriesArray = prefs.getString("categoriesBS", "").split("&categoryTitleBS=");
            for (String categoryString : categoriesArray) {

                // The first piece of the split is empty because the stored string starts with the
                // title marker.
                if (categoryString.isEmpty())
                    continue;

                String[] endFixArr = categoryString.split("&categoryEndBS!");
                if (endFixArr.length > 0) {

                    // The category title is the text before the first item marker, which still
                    // carries its " (#n)" suffix until the regex below removes it.
                    String categoryTitle = endFixArr[0].split("&categoryItemTitleBS=")[0].trim();
                    // Index 0 of this split is the title part, so items start at index 1.
                    String[] itemsArray = categoryString.split("&categoryItemTitleBS=");

                    for (int i = 1; i < itemsArray.length; i++) { // inside each category, parse items into map

                        String[] linkFixArr = itemsArray[i].split("&categoryItemLinkBS=");
                        // Only items with exactly one link marker are exported; others are skipped
                        // silently.
                        if (linkFixArr.length == 2) {

                            String itemTitle = linkFixArr[0].trim();
                            // Cutting at the item end marker drops any colour and end tags that
                            // follow the last item.
                            String itemLink = linkFixArr[1].split("&categoryItemEndBS!")[0].trim();
                            itemLink = tools.replaceExtensions(itemLink);
                            // Greedy removal from " (#" to the last ")", so a title like "A (#1)
                            // b)" loses everything after "A".
                            categoryTitle = categoryTitle.replaceAll(" \\(#.*\\)", "");
                            itemTitle = itemTitle.replaceAll(" \\(#.*\\)", "");
                            itemLink = itemLink.replaceAll(" \\(#.*\\)", "");
                            // Commas are removed from both titles so each row keeps three columns;
                            // the link is written unchanged and could still contain commas.
                            csvData.append(categoryTitle.replace(",", "")).append(",").append(itemTitle.replace(",", "")).append(",").append(itemLink).append("\n");

                        }
                    }
                }
            }

            String csvDataString = csvData.toString();
            // Handed to the share sheet as plain text; with no bookmarks the text is empty.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, csvDataString);
            startActivity(intent);
            tools.vibrate(MainActivity.this);

        });

        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Each keystroke cancels the pending refresh and schedules a new one, so typing
                // "abc" quickly causes one reload 250 ms after the last key.
                if (runnable != null) {
                    handlerSearch.removeCallbacks(runnable);
                }

                // The text is read when the runnable runs, so the filter uses the field's content
                // at that moment.
                runnable = () -> {
                    searchText = s.toString();
                    onRefresh();
                };

                handlerSearch.postDelayed(runnable, COOLDOWN_DELAY);

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Applies the saved wallpaper to the root layout along with navigation and status bar
        // tints; the exact effect is in Tools.
        relativeLayoutMain = findViewById(R.id.main);
        tools.setWallpaperWithNavigationBarTint(this, relativeLayoutMain);
        tools.setWallpaperWithStatusBarTint(this, relativeLayoutMain, null);

        passedSharedText = ""; // a link shared to an earlier, abandoned screen is not added
        // Only an ACTION_SEND with type text/plain is handled; any other launch intent shows the
        // normal screen.
        if (getIntent() != null) { // if the user shared a link to BookSafe

            Intent intent = getIntent();

            // If the intent was launched from sharing
            if (intent.getAction() != null && Intent.ACTION_SEND.equals(intent.getAction()) && "text/plain".equals(intent.getType())) {

                String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT); // get the shared text
                String sharedSubject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
                if (sharedText != null) {

                    Log.d(TAG, "getMainButtons: sharedText: "+sharedText);
                    if (!sharedText.isEmpty()) {

                        // The lower-cased check accepts both http and https and any capitalisation
                        // of the scheme.
                        if (sharedText.toLowerCase().startsWith("http")) { // Handle the shared link here

                            passedSharedText = sharedText;
                            // Title defaults to "Untitled"; a non-empty share subject overrides it
                            // and stops the page title from replacing it later.
                            passedSharedTextTitle = "Untitled";
                            boolean sharedTitleNotEmpty = false;
                            if (sharedSubject != null && !sharedSubject.isEmpty()) {

                                passedSharedTextTitle = sharedSubject;
                                sharedTitleNotEmpty = true;

                            }

                            // An offscreen WebView loads the shared page only to read its title.
                            WebView webView = new WebView(this);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                webView.getSettings().setSafeBrowsingEnabled(true);
                            }
                            // Copied into an effectively final local so the anonymous
                            // WebViewClient can read it.
                            boolean finalSharedTitleNotEmpty = sharedTitleNotEmpty;
                            webView.setWebViewClient(new WebViewClient() {

                                @Override
                                public void onPageFinished(WebView view, String url) {

                                    // The title of the loaded page replaces "Untitled" only when
                                    // the share had no subject; "Webpage not available" is removed
                                    // so a failed load leaves the title at "Untitled".
                                    String webpageTitle = view.getTitle();
                                    webpageTitle = webpageTitle.replace("Webpage not available", "");

                                    if (webpageTitle.isEmpty()) {

                                        webpageTitle = "Untitled";

                                    }

                                    if (!webpageTitle.equalsIgnoreCase("Untitled")) {

                                        if (!finalSharedTitleNotEmpty) {

                                            passedSharedTextTitle = webpageTitle;
                                            textViewTopToast.setText(Tools.fromHtml("Select a category to add " + passedSharedTextTitle + "<br><small>Click here to abort</small>"));

                                        }
                                    }

                                    // The WebView is released in the first onPageFinished call.
                                    webView.destroy();

                                }
                            });
                            webView.loadUrl(passedSharedText);

                            if (passedSharedTextTitle.isEmpty()) {

                                passedSharedTextTitle = "Untitled";

                            }

                            // The banner shows at once with the current title and is rewritten if
                            // a page title arrives later.
                            textViewTopToast.setText(Tools.fromHtml("Select a category to add " + passedSharedTextTitle + "<br><small>Click here to abort</small>"));
                            textViewTopToast.setVisibility(View.VISIBLE);
                            // Tapping the banner abandons quick-add: the shared link and
                            // extensions are cleared and the screen closes.
                            textViewTopToast.setOnClickListener(view -> {

                                textViewTopToast.clearAnimation();
                                textViewTopToast.setVisibility(View.GONE);
                                editTextQuickShareTitle.setVisibility(View.GONE);
                                imageViewAddExtensions.setVisibility(View.GONE);
                                passedSharedText = "";
                                extensionsToAdd = "";
                                finish();

                            });
                            // The title field and extensions button are only visible in quick-add
                            // mode; a typed title is read when a tile is tapped.
                            editTextQuickShareTitle.setVisibility(View.VISIBLE);
                            imageViewAddExtensions.setVisibility(View.VISIBLE);

                        } else { // not a link

                            // Shared text that is not an http link closes the screen without
                            // storing anything.
                            Toast.makeText(this, "Invalid link", Toast.LENGTH_SHORT).show();
                            finish();

                        }

                    }

                }

            }

        }

        Calendar now = Calendar.getInstance();
        int month = now.get(Calendar.MONTH);
        // isFirstStart defaults to true, so this runs on the first launch only; storing the
        // current month here also stops the backup reminder from firing on that launch.
        if (prefs.getBoolean("isFirstStart", true)) {

            currentMonth = month;
            editor.putInt("lastSavedMonth", currentMonth);
            editor.putBoolean("isFirstStart", false);
            editor.apply();
            // Each seed call ends in onRefresh, which works here only because the column layouts
            // and search field were looked up above.
            addNewCategoryToString("Misc", "", new AtomicReference<>(""), "");
            addNewCategoryToString("Games", "", new AtomicReference<>(""), "");
            addNewCategoryToString("Shopping", "", new AtomicReference<>(""), "");
            Toast.makeText(this, "Thank you for trying BookSafe", Toast.LENGTH_SHORT).show();

        }

        // Example: stored month 2 and current month 3 shows the reminder once and saves 3, so it
        // waits for the next month change.
        if (!currentMonth.equals(month)) {

            // Set new month
            editor.putInt("lastSavedMonth", month);
            editor.apply();

            // Send backup reminder
            Snackbar snackbar =
                    Snackbar.make(relativeLayoutMain,
                                    "Remember to backup/export your data regularly",
                                    Snackbar.LENGTH_LONG)
                            .setAction("DO IT NOW", view -> getMainMenuDialog());
            View mySbView = snackbar.getView();
            ((ViewGroup) relativeLayoutMain.getParent()).addView(mySbView);
            snackbar.show();

            Log.d(TAG, "onCreate: backup reminder sent");

        }

        // A non-empty lock code shows the lock dialog on every start; AppLocker decides what
        // happens on a wrong code.
        if (!prefs.getString("appLockCode", "").isEmpty()) {

            new AppLocker().showAppLockDialog(this, true);

        }

        // The put is not visible to prefs.getInt until apply, so the checks read the count before
        // this launch: launches one to three read 0, 1, 2, and the fourth reads 3 and shows the
        // dialog once.
        editor.putInt("appStartCounter", prefs.getInt("appStartCounter", 0) + 1);
        if (prefs.getInt("appStartCounter", 0) > 2 && !prefs.getBoolean("isRatingDialogShown", false)) {

            editor.putBoolean("isRatingDialogShown", true);
            tools.showRatingDialog(MainActivity.this);

        } else if (prefs.getInt("appStartCounter", 0) == 10) {

            tools.showRatingDialog(MainActivity.this); // show the dialog again

        }
        // One apply commits both the new counter and the shown flag.
        editor.apply();

    }

    @Override
    protected void onResume() {

        // Rebuilds the tiles each time the screen returns, so data changed in prefs while another
        // screen was in front is shown.
        onRefresh();
        super.onResume();

    }

    public void onRefresh() {

        loadCategories();
    }

    /**
     * Rebuilds both columns from categoriesBS, filtering by search text and optionally deleting
     * empty categories from storage as it goes.
     */
    public void loadCategories() {

        // Views are removed first so repeated calls never duplicate tiles.
        categoryLeftLinearLayout.removeAllViews();
        categoryRightLinearLayout.removeAllViews();
        TextView textViewNoCategories = findViewById(R.id.no_categories_textView);
        textViewNoCategories.setVisibility(View.GONE);
        String categories = prefs.getString("categoriesBS", "");

        // "&categoryTitleBS=A...&categoryTitleBS=B..." splits into "", "A...", "B...", each piece
        // without its leading title marker.
        String[] categoriesString = categories.split("&categoryTitleBS=");
        List<String> categoriesStringList = new ArrayList<>(Arrays.asList(categoriesString));

        if (prefs.getBoolean("isSortingCategoriesAlphabetically", true)) { // sort alphabetically
            // Pieces start with the title, so this orders by title ignoring case, with the " (#n)"
            // suffix only breaking ties.
            Collections.sort(categoriesStringList, String.CASE_INSENSITIVE_ORDER);
        }

        // create the static Archive category
        createCategory("Archive (#123456789)", "", prefs.getString("archivedBookmarksBS", "").split("&categoryItemTitleBS=").length - 1, "&categoryTitleBS=" + "Archive (#123456789)" + prefs.getString("archivedBookmarksBS", "") + "&categoryEndBS!");

        // The Archive tile is built just above in every case, outside the search filter, with its
        // count taken from archivedBookmarksBS (an empty value splits into one piece, so 0).
        if (!categories.isEmpty()) {

            for (String category : categoriesStringList) {

                // check if the category should be shown based on search query
                boolean isSearching = editTextSearch.getVisibility() == View.VISIBLE && !searchText.isEmpty();
                // The match runs on the whole piece, including bookmark titles and links, so
                // searching "wiki" shows a category whose bookmark link contains it.
                boolean shouldShow = !isSearching || category.toLowerCase().contains(searchText.toLowerCase());
                boolean isValidCategory = !category.isEmpty();

                if (isValidCategory) {

                    // add the end tag if missing
                    if (!category.contains("&categoryEndBS!")) {

                        // A piece without an end tag is wrapped with both markers so later parsing
                        // and the replace calls see a full record.
                        category = "&categoryTitleBS=" + category + "&categoryEndBS!";

                    }
                    // Item count is pieces minus one: two item markers split into three pieces,
                    // giving 2.
                    int itemsInCategoryInt = category.split("&categoryItemTitleBS=").length - 1;
                    // The greedy regex removes everything from the first item title marker to the
                    // last item end marker, leaving the title plus any colour and end tags.
                    String categoryTitle = category.replaceAll("&categoryItemTitleBS=.*&categoryItemEndBS!", "").replace("&categoryTitleBS=", "");
                    // The colour is the text after the colour marker with the end tag removed, for
                    // example "red" from "&categoryColorBS=red&categoryEndBS!".
                    String categoryColor = category.contains("&categoryColorBS=")
                            ? (category.split("&categoryColorBS=")[1]).replace("&categoryEndBS!", "")
                            : "";
                    categoryTitle = category.contains("&categoryColorBS=")
                            ? categoryTitle.replaceAll("&categoryColorBS=.*&categoryEndBS!", "")
                            : categoryTitle;

                    // The leading title marker is restored so the string matches the stored
                    // substring exactly; the replace calls in this class and in the tile handlers
                    // depend on that.
                    if (!category.contains("&categoryTitleBS=")) {
                        category = "&categoryTitleBS=" + category;
                    }
                    // Clear empty categories if necessary
                    if (clearEmptyCategories && itemsInCategoryInt == 0) {
                        // The empty category is cut from the stored string by exact match, and the
                        // tile is skipped even when it matches the search.
                        editor.putString("categoriesBS", prefs.getString("categoriesBS", "").replace(category, ""));
                        editor.apply();
                        shouldShow = false;
                    }

                    if (!shouldShow) {
                        continue;
                    }

                    // For a category with no items and no colour the title still ends with the end
                    // tag, which is removed here.
                    createCategory(categoryTitle.replace("&categoryEndBS!", ""), categoryColor, itemsInCategoryInt, category);

                }
            }

        } else {

            textViewNoCategories.setText(Tools.fromHtml("<i>Nothing to show :(</i><br><small><small>Add some categories or share a link with BookSafe to get started.</small></small>"));
            textViewNoCategories.setVisibility(View.VISIBLE);

        }

        // Reset even when nothing was removed, so only the load right after the clear tap deletes
        // anything.
        clearEmptyCategories = false; // reset for the next load

    }

    /**
     * Builds one tile and places it in a column; title keeps its " (#n)" suffix because edits use
     * it to find the record, and fullCategoryString is the exact stored record used for
     * replacements.
     */
    public void createCategory(String title, String color, int items, String fullCategoryString) {

        Log.d(TAG, "createCategory, title: " + title + ", color: " + color);
        Log.d(TAG, "createCategory, fullCategoryString: " + fullCategoryString);
        // 5 px above and 25 px below each tile.
        int margin = 5;
        int bottomMargin = 25;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, margin, 0, bottomMargin);

        TextView category = new TextView(MainActivity.this);
        // Height follows the list size setting: 175 px for tiny, 250 for small, and 500 for
        // default or any other value.
        if (prefs.getString("categoryListSize", "default").equalsIgnoreCase("small")) {

            category.setMinHeight(250);

        } else if (prefs.getString("categoryListSize", "default").equalsIgnoreCase("tiny")) {

            category.setMinHeight(175);

        } else {

            category.setMinHeight(500);

        }

        category.setBackgroundResource(R.drawable.squircle_gray_select_background);
        tools.getItemColor(category, color);
        category.setTextSize(20);
        category.setPadding(25, 25, 25, 25);
        category.setGravity(Gravity.CENTER);
        category.setAllCaps(false);

        // A negative count is shown as 0.
        if (items <= 0) {
            items = 0;
        }
        String labelString = "bookmarks";
        // Only a count of exactly one uses the singular; zero and larger counts say "bookmarks".
        if (items <= 1 && items != 0) {

            labelString = "bookmark";

        }
        // For the Archive tile "bookmarks" becomes "archived" and "bookmark" becomes "archive", so
        // one item reads "1 archive".
        if (title.equalsIgnoreCase("Archive (#123456789)")) {

            labelString = labelString.replace("bookmarks", "archived").replace("bookmark", "archive");

        }
        // Shows the title without its id in bold and the count in smaller text, for example
        // "Games" over "3 bookmarks".
        category.setText(Tools.fromHtml("<b>" + title.replaceAll(" \\(#.*\\)", "") + "</b>" + "<br><small><small>" + items + " " + labelString + "</small></small>"));
        if (isDarkMode) {

            category.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.white));

        } else {

            category.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.black));

        }

        category.setOnClickListener(view -> {

            // Search is closed through the search button's own click handler, with its click sound
            // muted, so the field, keyboard and icons reset the same way as a manual close.
            if (editTextSearch.getVisibility() == View.VISIBLE) {

                // close search first
                imageButtonSearch.setSoundEffectsEnabled(false);
                imageButtonSearch.performClick();
                imageButtonSearch.setSoundEffectsEnabled(true);

            }

            tools.vibrate(MainActivity.this);
            // The tapped category's full record is saved in prefs before either branch runs.
            editor.putString("lastOpenedCategoryBS", fullCategoryString);
            editor.apply();

            if (!passedSharedText.isEmpty()) { // quick add link from a share action

                if (!title.equalsIgnoreCase("Archive (#123456789)")) {

                    // for free version, limit the number of bookmarks you are allowed to add to a category
                    int maxItemsInCategory = 25;
                    // The split gives items plus one pieces, so with the free limits on, 24
                    // existing bookmarks already reach 25.
                    String[] itemTitlesString = fullCategoryString.split("&categoryItemTitleBS=");
                    if (itemTitlesString.length >= maxItemsInCategory && isUsingFree) {

                        Toast.makeText(MainActivity.this, "Maximum bookmarks created in this category", Toast.LENGTH_SHORT).show();
                        // The banner and title field stay visible so the user can still pick
                        // another category after the purchase screen.
                        textViewTopToast.setVisibility(View.VISIBLE);
                        editTextQuickShareTitle.setVisibility(View.VISIBLE);
                        imageViewAddExtensions.setVisibility(View.VISIBLE);
                        startActivity(new Intent(this, InAppPurchaseActivity.class));
                        return;

                    }

                    String fullCategoryColorString = "";
                    // The colour is removed from the record below and added back just before the
                    // end tag so it stays after the new item.
                    if (!color.isEmpty()) {

                        fullCategoryColorString = "&categoryColorBS=" + color;

                    }

                    // A title typed into the quick-add field replaces the subject or page title.
                    if (!editTextQuickShareTitle.getText().toString().isEmpty()) {

                        passedSharedTextTitle = editTextQuickShareTitle.getText().toString();

                    }

                    if (passedSharedText.contains(".") && passedSharedTextTitle.equalsIgnoreCase("Untitled")) {

                        passedSharedTextTitle = passedSharedText.replace("https://", "").replace("http://", "").replace("www.", "");
                        passedSharedTextTitle = passedSharedTextTitle.split("\\.")[0].toUpperCase();

                    }

                    if (!passedSharedTextTitle.equalsIgnoreCase("Untitled")) {

                        Toast.makeText(MainActivity.this, "Added " + passedSharedTextTitle + " to " + title.replaceAll(" \\(#.*\\)", ""), Toast.LENGTH_SHORT).show();

                    } else {

                        // With no title the toast shows at most the first 16 characters of the
                        // link.
                        Toast.makeText(MainActivity.this, "Added " + passedSharedText.substring(0, Math.min(16, passedSharedText.length())) + "... to " + title.replaceAll(" \\(#.*\\)", ""), Toast.LENGTH_SHORT).show();

                    }

                    if (!extensionsToAdd.isEmpty()) {

                        // Extensions are appended to the link itself, after any title derivation
                        // above.
                        passedSharedText = passedSharedText + extensionsToAdd;

                    }

                    editor.putString("categoriesBS",
                            prefs.getString("categoriesBS", "")
                                    .replace(fullCategoryString, fullCategoryString
                                            .replace("&categoryEndBS!", "")
                                            .replace("&categoryColorBS=" + color, "")
                                            + "&categoryItemTitleBS=" + passedSharedTextTitle.replace("(", "").replace(")", "") + " (#" + tools.generateRandomInt() + ")" + "&categoryItemLinkBS=" + passedSharedText + "&categoryItemEndBS!" + fullCategoryColorString + "&categoryEndBS!")
                            );
                    editor.apply();
                    // The static quick-add state is cleared so a later instance does not add the
                    // link again.
                    passedSharedText = "";
                    passedSharedTextTitle = "";
                    extensionsToAdd = "";
                    // Closing is delayed 250 ms, leaving the confirmation toast time to appear.
                    new Handler(Looper.getMainLooper()).postDelayed(this::finish, COOLDOWN_DELAY);

                } else {

                    Toast.makeText(MainActivity.this, "Cannot add to Archive", Toast.LENGTH_SHORT).show();

                }

            } else {

                // Outside quick-add a tap opens the category screen.
                startActivity(new Intent(MainActivity.this, Category.class));

            }

        });
        // Long press opens the edit dialog for every category except Archive; returning true stops
        // the normal click.
        category.setOnLongClickListener(view -> {

            if (!title.equalsIgnoreCase("Archive (#123456789)")) { // Do not allow editing the Archive folder

                if (editTextSearch.getVisibility() == View.VISIBLE) {

                    // close search first
                    imageButtonSearch.setSoundEffectsEnabled(false);
                    imageButtonSearch.performClick();
                    imageButtonSearch.setSoundEffectsEnabled(true);

                }

                getCategoryCreateDialog(title, fullCategoryString);

            }
            return true;

        });
        category.setLayoutParams(params);

        // Each tile goes to the left column unless the left already has more, so tiles alternate
        // left, right, left. Alphabetical mode appends, so Archive sits top left; default mode
        // inserts at the top, so later tiles push Archive to the bottom of the left column.
        if (prefs.getBoolean("isSortingCategoriesAlphabetically", true)) { // sort alphabetically

            if (categoryRightLinearLayout.getChildCount() >= categoryLeftLinearLayout.getChildCount()) {

                categoryLeftLinearLayout.addView(category);

            } else {

                categoryRightLinearLayout.addView(category);

            }
        } else { // use default sort

            if (categoryRightLinearLayout.getChildCount() >= categoryLeftLinearLayout.getChildCount()) {

                categoryLeftLinearLayout.addView(category, 0);

            } else {

                categoryRightLinearLayout.addView(category, 0);

            }
        }

    }

    /**
     * Add and edit dialog: an empty fullCategoryString means a new category, otherwise title and
     * fullCategoryString identify the record to change.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void getCategoryCreateDialog(String title, String fullCategoryString) {

        BottomSheetDialog categoryBottomSheetDialog = new BottomSheetDialog(MainActivity.this, R.style.AppBottomSheetDialogTheme);
        NestedScrollView nestedScrollView = categoryBottomSheetDialog.findViewById(R.id.add_category_bottom_sheet_nestedScrollView);
        if (nestedScrollView != null) {

            BottomSheetBehavior<FrameLayout> behavior = categoryBottomSheetDialog.getBehavior();
            behavior.setPeekHeight(nestedScrollView.getHeight());

        }

        categoryBottomSheetDialog.setContentView(R.layout.add_category_bottom_sheet);
        categoryBottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED); // expand the bottom sheet

        EditText editTextTitle = categoryBottomSheetDialog.findViewById(R.id.add_category_title_bottom_sheet_editText);

        // Holds the colour last tapped in the swatch row; empty means no change, and "reset" means
        // remove the colour.
        AtomicReference<String> newColour = new AtomicReference<>("");
        ImageButton imageButtonClose = categoryBottomSheetDialog.findViewById(R.id.add_category_close_bottom_sheet_imageButton);
        imageButtonClose.setOnClickListener(view -> {
            categoryBottomSheetDialog.dismiss();
        });
        ImageButton imageButtonDuplicate = categoryBottomSheetDialog.findViewById(R.id.add_category_duplicate_bottom_sheet_imageButton);
        // Duplicate creates a new category with the typed title and chosen colour; it passes an
        // empty record, so the bookmarks of the original are not copied.
        imageButtonDuplicate.setOnClickListener(view -> {
            // for free version, limit the number of categories you can add to 10
            int maxCategories = 10;
            String[] categoriesStrings = prefs.getString("categoriesBS", "").split("&categoryTitleBS=");
            if (categoriesStrings.length >= maxCategories && isUsingFree) {

                Toast.makeText(this, "Maximum categories created", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, InAppPurchaseActivity.class));

            } else {

                addNewCategoryToString(editTextTitle.getText().toString().replace("(", "").replace(")", ""), title, newColour, "");

            }
            categoryBottomSheetDialog.dismiss();
            onRefresh();
        });
        // Only an existing category can be duplicated.
        if (title.isEmpty()) {

            imageButtonDuplicate.setVisibility(View.GONE);

        } else {

            imageButtonDuplicate.setVisibility(View.VISIBLE);

        }
        ImageButton imageButtonDelete = categoryBottomSheetDialog.findViewById(R.id.add_category_delete_bottom_sheet_imageButton);
        // Deletes by exact match on the stored record and removes the prefs key named after the
        // title plus " Extensions".
        imageButtonDelete.setOnClickListener(view -> {

            editor.putString("categoriesBS", prefs.getString("categoriesBS", "").replace(fullCategoryString, ""));
            editor.remove(title + " Extensions");
            editor.apply();
            categoryBottomSheetDialog.dismiss();
            onRefresh();

        });
        // One-element arrays let the click lambdas flip the shown state.
        boolean[] isEmojiShown = {false};
        LinearLayout linearLayoutEmojis = categoryBottomSheetDialog.findViewById(R.id.add_category_emoji_bottom_sheet_linearLayout);
        TextView textViewGenerateEmojis = categoryBottomSheetDialog.findViewById(R.id.add_category_generateEmoji_bottom_sheet_textView);
        textViewGenerateEmojis.setOnClickListener(view -> {

            if (isEmojiShown[0]) { // close list

                isEmojiShown[0] = false;
                textViewGenerateEmojis.setText("✧ Suggest emojis");
                linearLayoutEmojis.removeAllViews();
                return;

            }

            // Suggestions need a title first; an empty title only turns its hint red.
            if (!isEmojiShown[0] && editTextTitle.getText().toString().isEmpty()) {

                editTextTitle.setHintTextColor(ContextCompat.getColor(this, R.color.red));
                return;

            }

            isEmojiShown[0] = true;
            textViewGenerateEmojis.setText("✧ Remove suggested emojis");
            // Splitting on commas leaves leading spaces, which are trimmed when each emoji is
            // shown.
            String[] suggestedEmojis = ("\uD83D\uDE02, \uD83D\uDE00, \uD83D\uDE0D, \uD83E\uDD21, \uD83C\uDFAE, \u2764\uFE0F, \uD83E\uDDE0, \uD83E\uDEC1, \u26BD, \uD83C\uDFC0, \uD83C\uDFC8, \uD83C\uDFB0, \uD83D\uDC36, \uD83D\uDC31, \uD83D\uDC3E, \uD83C\uDF37, \uD83C\uDF31, \uD83C\uDF4F, \uD83C\uDF51, \uD83C\uDF46, \uD83E\uDDC0, \uD83C\uDF54, \u2615, \uD83C\uDF7A, \uD83D\uDC57, \uD83C\uDF92, \uD83D\uDC5E, \uD83D\uDC60, \uD83D\uDC51, \uD83D\uDCFF, \uD83D\uDC8E, \uD83D\uDCE2, \uD83C\uDFB6, \u260E\uFE0F, \uD83D\uDCF8, \uD83C\uDFA5, \uD83D\uDCDA, \uD83D\uDCB5, \u2709\uFE0F, \uD83D\uDCC8, \uD83E\uDE7A, \uD83C\uDF0D, \uD83D\uDE80, \uD83C\uDF20, \uD83E\uDE90"
            ).split(",");

            for (String suggestedEmoji : suggestedEmojis) {

                if (!suggestedEmoji.isEmpty()) {

                    TextView emoji = new TextView(MainActivity.this);
                    emoji.setText(suggestedEmoji.trim());
                    emoji.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.black));
                    emoji.setBackgroundResource(R.drawable.squircle_gray_select_background);
                    emoji.setGravity(Gravity.CENTER);
                    emoji.setTextSize(25);
                    emoji.setOnClickListener(view1 -> {

                        // A tapped emoji is added to the end of the title after a space, and the
                        // cursor moves to the end.
                        String addedEmojiText = editTextTitle.getText().toString() + " " + emoji.getText().toString();
                        editTextTitle.setText(addedEmojiText);
                        editTextTitle.setSelection(addedEmojiText.length());

                    });

                    // Each emoji is a 125 by 125 px tile preceded by a 15 px transparent spacer.
                    LinearLayout.LayoutParams emojiLParams = new LinearLayout.LayoutParams(125, 125);
                    emoji.setLayoutParams(emojiLParams);

                    View blank = new View(MainActivity.this);
                    blank.setBackgroundColor(ContextCompat.getColor(MainActivity.this, android.R.color.transparent));
                    emojiLParams = new LinearLayout.LayoutParams(15, 15);
                    blank.setLayoutParams(emojiLParams);
                    linearLayoutEmojis.addView(blank);

                    linearLayoutEmojis.addView(emoji);

                }

            }

        });
        boolean[] isTitlesShown = {false};
        LinearLayout linearLayoutTitles = categoryBottomSheetDialog.findViewById(R.id.add_category_titles_bottom_sheet_linearLayout);
        TextView textViewGenerateTitles = categoryBottomSheetDialog.findViewById(R.id.add_category_generateTitles_bottom_sheet_textView);
        textViewGenerateTitles.setOnClickListener(view -> {

            if (isTitlesShown[0]) { // close list

                isTitlesShown[0] = false;
                textViewGenerateTitles.setText("✧ Suggest titles");
                linearLayoutTitles.removeAllViews();
                return;

            }

            // Title suggestions, unlike emojis, can be shown with an empty title; tapping one
            // replaces the whole field.
            isTitlesShown[0] = true;
            textViewGenerateTitles.setText("✧ Remove suggested titles");

            String[] suggestedTitles = ("Animals, Apps, Art, Basket, Clothing, Fashion, Favorites, " +
                    "Friends, Games, Gaming, Groups, Misc, Movies, Music, Personal, Private, Shopping, Sites, " +
                    "Social Media, Songs, Sports, Streams, TV Shows, Watch Later, Websites, Wishlist").split(",");

            for (String suggestedTitle : suggestedTitles) {

                if (!suggestedTitle.isEmpty()) {

                    TextView category = new TextView(MainActivity.this);
                    category.setText(suggestedTitle.trim());
                    if (isDarkMode) {

                        category.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.white));

                    } else {

                        category.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.black));

                    }
                    category.setBackgroundResource(R.drawable.squircle_gray_select_background);
                    category.setGravity(Gravity.CENTER);
                    category.setTextSize(20);
                    category.setPadding(25, 15, 25, 15);
                    category.setOnClickListener(view1 -> {

                        String pickedTitle = category.getText().toString();
                        editTextTitle.setText(pickedTitle);
                        editTextTitle.setSelection(pickedTitle.length());

                    });

                    LinearLayout.LayoutParams categoryLParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    category.setLayoutParams(categoryLParams);

                    View blank = new View(MainActivity.this);
                    blank.setBackgroundColor(ContextCompat.getColor(MainActivity.this, android.R.color.transparent));
                    categoryLParams = new LinearLayout.LayoutParams(15, 15);
                    blank.setLayoutParams(categoryLParams);
                    linearLayoutTitles.addView(blank);

                    linearLayoutTitles.addView(category);

                }

            }

        });

        ImageButton resetButton = categoryBottomSheetDialog.findViewById(R.id.add_category_color_bottom_sheet_reset);
        // The reset button stores the "reset" value that addNewCategoryToString turns into removal
        // of the colour.
        resetButton.setOnClickListener(view -> newColour.set("reset"));
        View colorPurple2 = categoryBottomSheetDialog.findViewById(R.id.add_category_color_bottom_sheet_purple2);
        colorPurple2.setOnClickListener(view -> newColour.set("purple2"));
        View colorCyan = categoryBottomSheetDialog.findViewById(R.id.add_category_color_bottom_sheet_cyan);
        colorCyan.setOnClickListener(view -> newColour.set("cyan"));
        View colorLime = categoryBottomSheetDialog.findViewById(R.id.add_category_color_bottom_sheet_lime);
        colorLime.setOnClickListener(view -> newColour.set("lime"));
        View colorYellow = categoryBottomSheetDialog.findViewById(R.id.add_category_color_bottom_sheet_yellow);
        colorYellow.setOnClickListener(view -> newColour.set("yellow"));
        View colorGreen = categoryBottomSheetDialog.findViewById(R.id.add_category_color_bottom_sheet_green);
        colorGreen.setOnClickListener(view -> newColour.set("green"));
        View colorOrange = categoryBottomSheetDialog.findViewById(R.id.add_category_color_bottom_sheet_orange);
        colorOrange.setOnClickListener(view -> newColour.set("orange"));
        View colorPink = categoryBottomSheetDialog.findViewById(R.id.add_category_color_bottom_sheet_pink);
        colorPink.setOnClickListener(view -> newColour.set("pink"));
        View colorRed = categoryBottomSheetDialog.findViewById(R.id.add_category_color_bottom_sheet_red);
        colorRed.setOnClickListener(view -> newColour.set("red"));
        View colorPurple = categoryBottomSheetDialog.findViewById(R.id.add_category_color_bottom_sheet_purple);
        colorPurple.setOnClickListener(view -> newColour.set("purple"));
        View colorBrown = categoryBottomSheetDialog.findViewById(R.id.add_category_color_bottom_sheet_brown);
        colorBrown.setOnClickListener(view -> newColour.set("brown"));
        HorizontalScrollView colorsHorizontalScrollView = categoryBottomSheetDialog.findViewById(R.id.add_category_color_bottom_sheet_horizontalScrollView);
        // The colour row is only offered on API 21 and above; below that the colour stays
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            colorsHorizontalScrollView.setVisibility(View.VISIBLE);

        } else {

            colorsHorizontalScrollView.setVisibility(View.GONE);

        }

        // The field is prefilled without the " (#n)" suffix, so the user never edits the id.
        editTextTitle.setText(title.replaceAll(" \\(#.*\\)", ""));

        TextView textViewSave = categoryBottomSheetDialog.findViewById(R.id.add_category_bottom_sheet_appCompatButton);
        // An empty title turns the hint red and keeps the dialog open; otherwise the data is
        // saved, which also refreshes the tiles.
        textViewSave.setOnClickListener(view -> {

            if (editTextTitle.getText().toString().isEmpty()) {

                editTextTitle.setHintTextColor(ContextCompat.getColor(this, R.color.red));
                return;

            }

            // Parentheses are removed so a typed title cannot imitate the " (#n)" id.
            addNewCategoryToString(editTextTitle.getText().toString().replace("(", "").replace(")", ""), title, newColour, fullCategoryString);

            categoryBottomSheetDialog.dismiss();

        });

        // An existing category relabels the button to "Save changes".
        if (!fullCategoryString.isEmpty()) {

            textViewSave.setText("Save changes");

        }

        NestedScrollView bottomSheetNestedScrollView = categoryBottomSheetDialog.findViewById(R.id.add_category_bottom_sheet_nestedScrollView);
        // Run after setContentView so the looked-up views exist.
        tools.setWallpaperBottomSheetTint(this, bottomSheetNestedScrollView, categoryBottomSheetDialog);
        categoryBottomSheetDialog.show();

        if (isDarkMode) {


        } else {


        }

        tools.vibrate(MainActivity.this);

    }

    /**
     * Creates a category when oldFullCategoryString is empty, otherwise rewrites that record in
     * place; in both cases the title gets a fresh " (#n)" id and the tiles are rebuilt.
     */
    public void addNewCategoryToString(String newTitle, String oldTitle, AtomicReference<String> color, String oldFullCategoryString) {

        newTitle = newTitle.replace("(", "").replace(")", "");
        // A new id is drawn on every call, so even an edit changes the category's id suffix.
        int titleInt = tools.generateRandomInt();

        // A new category is appended to the end of the stored string; with colour "cyan" and id 9
        // the title "Fun" gives "&categoryTitleBS=Fun (#9)&categoryColorBS=cyan&categoryEndBS!".
        if (oldFullCategoryString.isEmpty()) {

            // create a new category

            // Base title string
            String newCategoryString = "&categoryTitleBS=" + newTitle.replaceAll(" \\(#.*\\)", "") + " (#" + titleInt + ")";

            // Append color if available
            if (!color.get().isEmpty() && !color.get().equalsIgnoreCase("reset")) {
                newCategoryString += "&categoryColorBS=" + color.get();
            }

            // End the category
            newCategoryString += "&categoryEndBS!";

            // Save new category
            editor.putString("categoriesBS", prefs.getString("categoriesBS", "") + newCategoryString);

        } else {

            // oldTitle carries its " (#n)" suffix, so the old title with its id is swapped for the
            // new title with the fresh id, and items stay untouched.
            String editedFullCategoryString = oldFullCategoryString.replace("&categoryTitleBS=" + oldTitle, "&categoryTitleBS=" + newTitle + " (#" + titleInt + ")");
            // With a new colour, an existing colour segment is replaced, or a colour is inserted
            // before the end tag when there was none. Example: "...Games
            // (#42)&categoryColorBS=red&categoryEndBS!" with "cyan" gives "...Fun
            // (#7)&categoryColorBS=cyan&categoryEndBS!".
            if (editedFullCategoryString.contains("&categoryColorBS=") && !color.get().isEmpty()) {

                // existing category has a color and a new one was selected
                String cleanOldFullCategoryString = "&categoryColorBS=" + editedFullCategoryString.split("&categoryColorBS=")[1].replace("&categoryEndBS!","");
                String replacementColor = "&categoryColorBS=" + color.get();
                editedFullCategoryString = editedFullCategoryString.replace(cleanOldFullCategoryString, replacementColor);
                Log.d(TAG, "getCategoryCreateDialog, getOldColor: "+cleanOldFullCategoryString+", newColor: "+color.get()+", editedFullCategoryString: "+editedFullCategoryString);

            } else if (!editedFullCategoryString.contains("&categoryColorBS=") && !color.get().isEmpty()) {

                // if the category did not have a color and a new was selected
                editedFullCategoryString = editedFullCategoryString.replace("&categoryEndBS!", "&categoryColorBS=" + color.get() + "&categoryEndBS!");

            }
            // end tag
            if (editedFullCategoryString.contains("&categoryColorBS=" + "reset")) { // button reset was clicked

                // When reset was chosen the colour written above is "reset", and this removes the
                // whole segment, leaving no colour.
                editedFullCategoryString = editedFullCategoryString.replace("&categoryColorBS=" + "reset", "");

            }
            // An end tag is always appended, and a doubled tag is then collapsed, so a record that
            // already ended correctly keeps exactly one.
            editedFullCategoryString = editedFullCategoryString + "&categoryEndBS!";

            if (editedFullCategoryString.contains("&categoryEndBS!&categoryEndBS!")) {

                editedFullCategoryString = editedFullCategoryString.replace("&categoryEndBS!&categoryEndBS!", "&categoryEndBS!");

            }

            // The old record is replaced by exact match in the stored string.
            editor.putString("categoriesBS", prefs.getString("categoriesBS", "").replace(oldFullCategoryString, editedFullCategoryString));

        }

        editor.apply();
        Log.d(TAG, "getCategoryCreateDialog, categoriesBS: "+prefs.getString("categoriesBS", ""));
        // Rebuilds the tiles here, so callers do not refresh again.
        onRefresh();

    }

    /**
     * Main menu sheet: sharing, backup export and import, feedback, store links, data editing and
     * clearing with undo, rating and the app lock switch.
     */
    @SuppressLint("SetTextI18n")
    public void getMainMenuDialog() {

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(MainActivity.this, R.style.AppBottomSheetDialogTheme);
        NestedScrollView nestedScrollView = bottomSheetDialog.findViewById(R.id.main_menu_bottom_sheet_nestedScrollView);
        if (nestedScrollView != null) {

            BottomSheetBehavior<FrameLayout> behavior = bottomSheetDialog.getBehavior();
            behavior.setPeekHeight(nestedScrollView.getHeight());

        }

        bottomSheetDialog.setContentView(R.layout.main_menu_bottom_sheet);
        bottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED); // expand the bottom sheet

        // Set up the close button listener
        ImageButton imageButtonClose = bottomSheetDialog.findViewById(R.id.add_category_close_bottom_sheet_imageButton);
        imageButtonClose.setOnClickListener(v -> bottomSheetDialog.dismiss());
        ImageButton imageButtonShare = bottomSheetDialog.findViewById(R.id.add_category_share_bottom_sheet_imageButton);
        imageButtonShare.setOnClickListener(v -> {

            // Shares a Play Store link built from this app's package name.
            String message = "Check out " + getString(R.string.app_name) + " - Bookmark Manager on the Play Store:\nhttps://play.google.com/store/apps/details?id=" + getPackageName();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, message);
            intent.setType("text/plain");
            startActivity(intent);
            bottomSheetDialog.dismiss();

        });

        TextView textViewDataExport = bottomSheetDialog.findViewById(R.id.main_menu_bottom_sheet_export_textView);
        textViewDataExport.setText(Tools.fromHtml("<b>Export (backup)</b><br><small>Copy all categories and bookmarks to the clipboard, ready to paste anywhere.</small>"));
        textViewDataExport.setOnClickListener(v -> {

            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // The whole stored string is used as both the clip label and the clip text.
            ClipData data = ClipData.newPlainText(prefs.getString("categoriesBS", ""), prefs.getString("categoriesBS", ""));
            clipboard.setPrimaryClip(data);
            Toast.makeText(MainActivity.this, "Categories and bookmarks copied to clipboard", Toast.LENGTH_SHORT).show();
            bottomSheetDialog.dismiss();

        });

        TextView textViewDataImport = bottomSheetDialog.findViewById(R.id.main_menu_bottom_sheet_import_textView);
        textViewDataImport.setText(Tools.fromHtml("<b>Import</b><br><small>Load categories and bookmarks from the clipboard or a text file, replaces current categories and bookmarks.</small>"));
        // A clipboard holding categories replaces all categories with its text as is. The file
        // picker is offered when the clipboard holds none, as the file gets the same check.
        textViewDataImport.setOnClickListener(v -> {

            String clipboardString = tools.pasteFromClipboard(MainActivity.this, "");

            if (clipboardString.contains("&categoryTitleBS=")) {

                editor.putString("categoriesBS", clipboardString);
                editor.apply();
                bottomSheetDialog.dismiss();
                onRefresh();
                return;

            }

            try {
                // Use a file picker
                textFilePicker = new TextFilePicker(MainActivity.this, filePickerLauncher);
                textFilePicker.findTextFile();

            } catch (Exception e) {

                Log.e(TAG, "getMainMenuDialog: " + e, e);
                Toast.makeText(this, "Error accessing .txt file", Toast.LENGTH_SHORT).show();

            }

            bottomSheetDialog.dismiss();

        });

        TextView textViewFeedback = bottomSheetDialog.findViewById(R.id.main_menu_bottom_sheet_feedback_textView);
        textViewFeedback.setText(Tools.fromHtml("<b>Feedback</b><br><small>Report an issue or suggestion.</small>"));
        textViewFeedback.setOnClickListener(v -> {

            // The mailto selector limits the chooser to email apps, while the ACTION_SEND intent
            // carries the address, subject and body.
            Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
            selectorIntent.setData(Uri.parse("mailto:"));
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@developer.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, "BookSafe Feedback");
            intent.putExtra(Intent.EXTRA_TEXT, "Feedback is important for improving products, any and all constructive feedback is welcome. Please avoid sending any personal information and keep all feedback app related, if you are reporting an issue please describe in as much detail as possible, thank you.\n\nIssue/Suggestion:\n\nVersion:\n" + BuildConfig.VERSION_NAME);
            intent.setSelector(selectorIntent);
            startActivity(Intent.createChooser(intent, "EMAIL"));
            bottomSheetDialog.dismiss();

        });

        TextView textViewCheckUpdates = bottomSheetDialog.findViewById(R.id.main_menu_bottom_sheet_update_textView);
        textViewCheckUpdates.setText(Tools.fromHtml("<b>Check for updates</b><br><small>Make sure you have all the latest features and fixes.</small>"));
        textViewCheckUpdates.setOnClickListener(v -> {

            // Tries the Play Store app first and falls back to the web page when no app handles
            // market links.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
            bottomSheetDialog.dismiss();

        });

        TextView textViewPrivacyPolicy = bottomSheetDialog.findViewById(R.id.main_menu_bottom_sheet_privacy_policy_textView);
        textViewPrivacyPolicy.setText(Tools.fromHtml("<b>Privacy policy</b><br><small>We value your privacy, see for yourself...</small>"));
        textViewPrivacyPolicy.setOnClickListener(v -> {

            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://policies.example/ps-privacy-policies/policy6.html")));
            bottomSheetDialog.dismiss();

        });

        TextView textViewMore = bottomSheetDialog.findViewById(R.id.main_menu_bottom_sheet_more_textView);
        textViewMore.setText(Tools.fromHtml("<b>More</b><br><small>Check out our other Play Store goodies.</small>"));
        textViewMore.setOnClickListener(v -> {

            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://developer.example/")));
            bottomSheetDialog.dismiss();

        });

        TextView textViewMore2 = bottomSheetDialog.findViewById(R.id.main_menu_bottom_sheet_more2_textView);
        textViewMore2.setOnClickListener(v -> {

            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://developer.example/")));
            bottomSheetDialog.dismiss();

        });

        TextView textViewEditData = bottomSheetDialog.findViewById(R.id.main_menu_bottom_sheet_edit_data_textView);
        textViewEditData.setText(Tools.fromHtml("<b>Edit data</b><br><small>WARNING: May cause issues with the app or your categories and bookmarks, export data first.</small>"));
        textViewEditData.setOnClickListener(v -> {

            tools.customDialogEditable(MainActivity.this);
            bottomSheetDialog.dismiss();

        });

        TextView textViewClearData = bottomSheetDialog.findViewById(R.id.main_menu_bottom_sheet_clear_data_textView);
        textViewClearData.setText(Tools.fromHtml("<b>Clear all data</b><br><small>Delete all categories and bookmarks.</small>"));
        textViewClearData.setOnClickListener(v -> {

            // The old string is kept in the lambda so UNDO can write it back while the snackbar is
            // showing.
            String cachedData = prefs.getString("categoriesBS", "");
            editor.putString("categoriesBS", "");
            editor.apply();
            bottomSheetDialog.dismiss();
            onRefresh();
            Snackbar snackbar =
                    Snackbar.make(relativeLayoutMain, "Deleted all categories and bookmarks", Snackbar.LENGTH_LONG);
            snackbar.setAction("UNDO", view -> {

                Snackbar undoSnackbar = Snackbar.make(relativeLayoutMain, "Restored all categories and bookmarks", BaseTransientBottomBar.LENGTH_SHORT);
                View snackbarView = undoSnackbar.getView();
                ((ViewGroup) relativeLayoutMain.getParent()).addView(snackbarView);
                undoSnackbar.show();

                editor.putString("categoriesBS", cachedData);
                editor.apply();
                onRefresh();

            });
            View mySbView = snackbar.getView();
            ((ViewGroup) relativeLayoutMain.getParent()).addView(mySbView);
            snackbar.show();

        });

        TextView textViewClearArchive = bottomSheetDialog.findViewById(R.id.main_menu_bottom_sheet_clear_archive_textView);
        textViewClearArchive.setText(Tools.fromHtml("<b>Clear archives</b><br><small>Delete all archived bookmarks.</small>"));
        textViewClearArchive.setOnClickListener(v -> {

            // Same undo pattern as above, for the archive only.
            String cachedData = prefs.getString("archivedBookmarksBS", "");
            editor.putString("archivedBookmarksBS", "");
            editor.apply();
            bottomSheetDialog.dismiss();
            onRefresh();
            Snackbar snackbar =
                    Snackbar.make(relativeLayoutMain, "Deleted all archived bookmarks", Snackbar.LENGTH_LONG);
            snackbar.setAction("UNDO", view -> {

                Snackbar undoSnackbar = Snackbar.make(relativeLayoutMain, "Restored all archived bookmarks", BaseTransientBottomBar.LENGTH_SHORT);
                View snackbarView = undoSnackbar.getView();
                ((ViewGroup) relativeLayoutMain.getParent()).addView(snackbarView);
                undoSnackbar.show();

                editor.putString("archivedBookmarksBS", cachedData);
                editor.apply();
                onRefresh();

            });
            View mySbView = snackbar.getView();
            ((ViewGroup) relativeLayoutMain.getParent()).addView(mySbView);
            snackbar.show();

        });

        RatingBar ratingBar = bottomSheetDialog.findViewById(R.id.ratingBarMain);
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {

            if (fromUser) { // prevent triggering by code changes

                // Three stars or more opens the store page; fewer opens the feedback email. The
                // sheet closes after any rating change.
                if (rating > 2) {

                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                    }

                } else {

                    textViewFeedback.performClick();

                }
            }
            bottomSheetDialog.dismiss();

        });

        SwitchCompat switchCompatSetLock = bottomSheetDialog.findViewById(R.id.main_menu_bottom_sheet_app_lock_switchCompat);
        switchCompatSetLock.setText(Tools.fromHtml("<b>App lock</b><br><small>Set and require a pin on startup.</small>"));

        // Both an empty code and the literal "false" count as no lock.
        if (!prefs.getString("appLockCode", "false").isEmpty() && !prefs.getString("appLockCode", "false").equals("false")) {

            switchCompatSetLock.setChecked(true);

        }

        switchCompatSetLock.setOnClickListener(v -> {

            // With no lock the switch opens AppLocker to set one and shows as on; with a lock it
            // clears the code at once.
            if (prefs.getString("appLockCode", "false").isEmpty() || prefs.getString("appLockCode", "false").equalsIgnoreCase("false")) {

                new AppLocker().showAppLockDialog(this, false);
                switchCompatSetLock.setChecked(true);

            } else {

                editor.putString("appLockCode", "");
                editor.apply();
                switchCompatSetLock.setChecked(false);

            }

            bottomSheetDialog.dismiss();

        });

        NestedScrollView bottomSheetNestedScrollView = bottomSheetDialog.findViewById(R.id.main_menu_bottom_sheet_nestedScrollView);
        tools.setWallpaperBottomSheetTint(this, bottomSheetNestedScrollView, bottomSheetDialog); // must be placed below the dialog to prevent null variable
        bottomSheetDialog.show();

        if (isDarkMode) {


        } else {


        }

        tools.vibrate(MainActivity.this);

    }

    /**
     * Tile size sheet: each option saves categoryListSize, which createCategory reads, and
     * rebuilds the tiles at once.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void getCategoryListOptionsDialog() {

        BottomSheetDialog categoryListOptionsBSDialog = new BottomSheetDialog(MainActivity.this, R.style.AppBottomSheetDialogTheme);
        NestedScrollView sheetNestedScrollView = categoryListOptionsBSDialog.findViewById(R.id.add_category_bottom_sheet_nestedScrollView);
        if (sheetNestedScrollView != null) {

            BottomSheetBehavior<FrameLayout> behavior = categoryListOptionsBSDialog.getBehavior();
            behavior.setPeekHeight(sheetNestedScrollView.getHeight());

        }

        categoryListOptionsBSDialog.setContentView(R.layout.category_list_options_bottom_sheet);
        categoryListOptionsBSDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED); // expand the bottom sheet

        ImageButton imageButtonClose = categoryListOptionsBSDialog.findViewById(R.id.add_category_close_bottom_sheet_imageButton);
        imageButtonClose.setOnClickListener(view -> {
            categoryListOptionsBSDialog.dismiss();
        });

        // Tiny maps to a 175 px tile height in createCategory.
        TextView textViewSizeTiny = categoryListOptionsBSDialog.findViewById(R.id.category_list_options_size_bottom_sheet_textView_tiny);
        textViewSizeTiny.setOnClickListener(view -> {

            editor.putString("categoryListSize", "tiny");
            editor.apply();
            loadCategories();
            categoryListOptionsBSDialog.dismiss();

        });
        // Small maps to 250 px.
        TextView textViewSizeSmall = categoryListOptionsBSDialog.findViewById(R.id.category_list_options_size_bottom_sheet_textView_small);
        textViewSizeSmall.setOnClickListener(view -> {

            editor.putString("categoryListSize", "small");
            editor.apply();
            loadCategories();
            categoryListOptionsBSDialog.dismiss();

        });
        // Default maps to 500 px, the same height used for any unknown value.
        TextView textViewSizeDefault = categoryListOptionsBSDialog.findViewById(R.id.category_list_options_size_bottom_sheet_textView_default);
        textViewSizeDefault.setOnClickListener(view -> {

            editor.putString("categoryListSize", "default");
            editor.apply();
            loadCategories();
            categoryListOptionsBSDialog.dismiss();

        });

        NestedScrollView bottomSheetNestedScrollView = categoryListOptionsBSDialog.findViewById(R.id.add_category_bottom_sheet_nestedScrollView);
        tools.setWallpaperBottomSheetTint(this, bottomSheetNestedScrollView, categoryListOptionsBSDialog); // must be placed below the dialog to prevent null variable
        categoryListOptionsBSDialog.show();

        if (isDarkMode) {


        } else {


        }

        tools.vibrate(MainActivity.this);

    }

}
