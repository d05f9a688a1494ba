/*
 * Shows and edits the bookmarks of one category, whose whole state is a marker-delimited string
 * kept in SharedPreferences under 'lastOpenedCategoryBS', with the same text embedded inside the
 * all-categories string 'categoriesBS' and archived items kept under 'archivedBookmarksBS'.
 * loadItems, reached through onRefresh on every resume and after most actions, reparses that
 * string into ListAdapterItem rows via getList and createItem. Writes for add, edit, delete, clear
 * and import rebuild the category string and swap it into 'categoriesBS' by plain substring
 * replacement of currentCategoryFullString, so that field must match the stored text, which is why
 * a refresh follows each write. Item clicks read flag markers from the link and from the
 * category's universal extensions string to pick how a link opens and what happens to the item
 * afterwards, while bottom sheets handle item create and edit, list text alignment and CSV or HTML
 * import.
 */
package com.altetec.booksafe;

import static android.content.ContentValues.TAG;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The stored category text is the single source of truth: every row is rebuilt from it, and each
 * row keeps its exact slice of that text, so later edits and deletes can find it again by
 * substring replacement.
 */
public class Category extends AppCompatActivity {

    Tools tools;
    TextView textViewTitle;
    TextView textViewItemCount;
    ImageView imageViewAddCategory;
    ImageButton imageButtonBack;
    ImageButton imageButtonSortList;
    ImageButton imageButtonSearch;
    ImageButton imageButtonDeleteAll;
    ImageButton imageButtonImport;
    ImageButton imageButtonExport;
    ImageButton imageButtonClear;
    ImageButton imageButtonTune;
    ImageButton imageButtonUniversalExtensions;

    RecyclerView recyclerView;
    /**
     * Rows in display order; the adapter is built once over this list, so getList clears it in
     * place instead of replacing it.
     */
    ArrayList<ListAdapterItem> mBookmarkList;
    /**
     * Passed to the adapter's filter together with mBookmarkList on every search, sort and reload;
     * it is cleared in place alongside mBookmarkList.
     */
    ArrayList<ListAdapterItem> mBookmarkListSearch;
    ListAdapter mBookmarkAdapter;
    /**
     * Set by the delete-all button and consumed by the next loadItems, which then collects every
     * item instead of showing it, erases those items from storage and resets this flag to false.
     */
    Boolean isDeleteModeActive = false;
    /**
     * Recomputed by each loadItems from the category title; when true, the add, import, export,
     * clear and extensions buttons are hidden, rows keep stored order, and delete-all and undo
     * write 'archivedBookmarksBS' instead of 'categoriesBS'.
     */
    Boolean isArchive = false;
    Boolean clearOldBookmarks = false;
    /**
     * Public and static, so one preferences handle and one editor are shared by every instance and
     * reachable from outside this class; all keys used here live in the private "prefs" file
     * opened in onCreate.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor editor;
    /**
     * Copy of 'lastOpenedCategoryBS' taken by loadItems; writes use it as the search key inside
     * 'categoriesBS', so after any write it stays stale until the next refresh reloads it.
     */
    String currentCategoryFullString = "";
    String currentCategoryTitle = "";
    LinearLayout categoryMainLinearLayout;
    /**
     * Static and set only in onCreate from the UI mode; it picks the white or the black search and
     * close icons.
     */
    public static Boolean isDarkMode = false;
    /**
     * Raised when the universal-extensions dialog is opened from this screen, so code reading it
     * can tell that request apart from a per-item extensions edit.
     */
    public static Boolean isRequestingUniversalExtensions = false;
    RelativeLayout relativeLayoutMain;
    /**
     * Full category text captured just before delete-all; the Snackbar's UNDO action writes it
     * back.
     */
    String deletedItemsBackup = "";
    public static String sharedLink = "";
    public static String backgroundColor = "";
    public static String hapticFeedback = "true";
    /**
     * Reset to empty on each load and filled only when the category carries a color marker;
     * addNewItemToString and the clear button re-append it so the color survives a rebuild of the
     * category string.
     */
    public static String currentCategoryColor = "";
    /**
     * Read from the key "<title> Extensions"; any flag marker in it is treated by the click
     * handler as if it were present in every item's link.
     */
    public static String universalExtensionsString = "";
    public static String universalExtensionsCategoryTitle = "";

    EditText editTextSearch;
    String searchText = "";
    /**
     * The search filter currently waiting on handlerSearch, kept so the next keystroke can cancel
     * it.
     */
    private Runnable runnable;
    /**
     * Milliseconds of typing pause before the search filter runs.
     */
    private static final long COOLDOWN_DELAY = 500;
    private final Handler handlerSearch = new Handler(Looper.getMainLooper());

    /**
     * One-shot switch: addNewItemToString skips its refresh while this is true and then always
     * sets it back to false.
     */
    boolean preventRefreshOnItemAdded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences are opened before super.onCreate, so the static prefs, editor and
        // backgroundColor are already set when base-class setup and the later view code run.
        prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        editor = prefs.edit();
        backgroundColor = prefs.getString("backgroundColor", "");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_category);

        tools = new Tools();

        // Masking uiMode leaves only the night bits; an undefined night mode matches neither case,
        // so the static isDarkMode keeps whatever value it had before.
        int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_NO:
                // Night mode is not active, we're using the light theme
                isDarkMode = false;
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                // Night mode is active, we're using dark theme
                isDarkMode = true;
                break;
        }

        textViewTitle = findViewById(R.id.category_main_title_textView);
        textViewItemCount = findViewById(R.id.categoryBookmarkCount);
        imageViewAddCategory = findViewById(R.id.add_category_imageView);
        imageButtonBack = findViewById(R.id.category_main_back_imageButton);
        imageButtonSortList = findViewById(R.id.main_category_sort_imageButton);
        imageButtonSearch = findViewById(R.id.main_menu_search_imageButton);
        imageButtonDeleteAll = findViewById(R.id.main_menu_clear_imageButton);
        imageButtonImport = findViewById(R.id.main_category_import_imageButton);
        imageButtonExport = findViewById(R.id.main_category_export_imageButton);
        imageButtonClear = findViewById(R.id.main_category_clear_imageButton);
        imageButtonTune = findViewById(R.id.main_category_style_imageButton);
        imageButtonUniversalExtensions = findViewById(R.id.main_category_universalExtenions_imageButton);
        categoryMainLinearLayout = findViewById(R.id.activity_main_category_linearLayout);
        editTextSearch = findViewById(R.id.search_editText);

        // The RecyclerView must be looked up before getList, which attaches the adapter to it.
        recyclerView = findViewById(R.id.recyclerView);
        getList();

        CardView cardViewSearch = findViewById(R.id.search_cardView);
        tools.setWallpaperViewTint(this, cardViewSearch);
        CardView cardViewAddCategory = findViewById(R.id.add_category_cardView);
        tools.setWallpaperViewTint(this, cardViewAddCategory);

        imageButtonTune.setOnClickListener(view -> {
            getCategoryListOptionsDialog();
            tools.vibrate(Category.this);
        });

        imageViewAddCategory.setOnClickListener(view -> {
            // Splitting on the item marker yields the category-title piece plus one piece per
            // item, so a category holding 24 bookmarks gives 25 pieces and the free tier refuses
            // the next add.
            String[] bookmarkList = currentCategoryFullString.split("&categoryItemTitleBS=");
            if (bookmarkList.length >= 25 && MainActivity.isUsingFree) {
                Toast.makeText(Category.this, "Maximum bookmarks created in this category", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Category.this, InAppPurchaseActivity.class);
                startActivity(intent);
            } else {
                getItemCreateDialog("", "", "");
            }
        });

        imageButtonBack.setOnClickListener(view -> {
            tools.vibrate(Category.this);
            finish();
        });

        // The button toggles the search box: when the box is open it is cleared, hidden and the
        // keyboard dismissed; otherwise it is cleared, shown and focused.
        imageButtonSearch.setOnClickListener(view -> {
            if (editTextSearch.getVisibility() == View.VISIBLE) {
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
                // The add button returns only outside the archive, where it is hidden for good by
                // loadItems.
                if (!isArchive) {
                    imageViewAddCategory.setVisibility(View.VISIBLE);
                }
            } else {
                editTextSearch.setText("");
                searchText = "";
                editTextSearch.setVisibility(View.VISIBLE);
                editTextSearch.requestFocus();
                // The keyboard is requested 250 ms later, after the focus change made just above
                // has taken effect.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(editTextSearch, InputMethodManager.SHOW_IMPLICIT);
                    }
                }, 250);

                if (isDarkMode) {
                    imageButtonSearch.setImageResource(R.drawable.round_close_white_48dp);
                } else {
                    imageButtonSearch.setImageResource(R.drawable.round_close_black_48dp);
                }
                // Adding is hidden while searching, so the search box and its close icon own the
                // header.
                imageViewAddCategory.setVisibility(View.GONE);
            }
            tools.vibrate(Category.this);
        });

        // Delete-all takes a backup first, then either wipes the archive directly or sets
        // isDeleteModeActive so the refresh at the end removes every item of a normal category.
        imageButtonDeleteAll.setOnClickListener(view -> {
            deletedItemsBackup = currentCategoryFullString;
            Log.d(TAG, "onCreate, deletedItemsBackup: " + deletedItemsBackup);
            Snackbar snackbar = Snackbar.make(relativeLayoutMain, "Deleted all bookmarks in this category", Snackbar.LENGTH_LONG)
                    .setAction("UNDO", view1 -> {
                        Snackbar snackbarRestore = Snackbar.make(relativeLayoutMain, "Restored all bookmarks in this category", Snackbar.LENGTH_SHORT);
                        View sbViewRestore = snackbarRestore.getView();
                        ViewGroup parent = (ViewGroup) relativeLayoutMain.getParent();
                        parent.addView(sbViewRestore);
                        snackbarRestore.show();
                        // For the archive the backup is the synthetic category string written
                        // below, so stripping its title and end markers gives back the bare item
                        // list that 'archivedBookmarksBS' stores.
                        if (isArchive) {
                            String archivedBookmarks = deletedItemsBackup
                                    .replace("&categoryTitleBS=Archive (#123456789)", "")
                                    .replace("&categoryEndBS!", "");
                            editor.putString("archivedBookmarksBS", archivedBookmarks);
                        } else {
                            String categoriesBS = prefs.getString("categoriesBS", "");
                            // Restores a normal category by swapping its current, emptied text
                            // inside 'categoriesBS' for the backup; this relies on that emptied
                            // text still appearing verbatim there.
                            categoriesBS = categoriesBS.replace(prefs.getString("lastOpenedCategoryBS", ""), deletedItemsBackup);
                            editor.putString("categoriesBS", categoriesBS);
                        }
                        editor.putString("lastOpenedCategoryBS", deletedItemsBackup);
                        editor.apply();
                        Log.d(TAG, "onCreate, deletedItemsBackup: " + deletedItemsBackup);
                        isDeleteModeActive = false;
                        onRefresh();
                    });
            View sbView = snackbar.getView();
            ViewGroup parent = (ViewGroup) relativeLayoutMain.getParent();
            parent.addView(sbView);
            snackbar.show();
            // The archive is cleared at once, and 'lastOpenedCategoryBS' becomes an item-less
            // archive string, so loadItems still recognises the archive title and shows its empty
            // message.
            if (isArchive) {
                editor.putString("archivedBookmarksBS", "");
                editor.putString("lastOpenedCategoryBS", "&categoryTitleBS=Archive (#123456789)&categoryEndBS!");
                editor.apply();
                isDeleteModeActive = false;
            } else {
                isDeleteModeActive = true;
            }
            tools.vibrate(Category.this);
            onRefresh();
        });

        imageButtonSortList.setOnClickListener(view -> {
            // Turning alphabetical sorting on only re-runs the adapter's filter on the rows
            // already loaded; turning it off reloads from storage so rows come back in stored
            // order.
            if (!prefs.getBoolean("isSortingAlphabetically", false)) {
                editor.putBoolean("isSortingAlphabetically", true);
                editor.apply();
                Toast.makeText(Category.this, "Sort type; Alphabetically", Toast.LENGTH_SHORT).show();
                mBookmarkAdapter.filter(editTextSearch.getText().toString().toLowerCase(), mBookmarkList, mBookmarkListSearch);
            } else {
                editor.putBoolean("isSortingAlphabetically", false);
                editor.apply();
                Toast.makeText(Category.this, "Sort type; Default (unsorted)", Toast.LENGTH_SHORT).show();
                onRefresh();
            }
            tools.vibrate(Category.this);
        });

        imageButtonImport.setOnClickListener(view -> {
            getImportListDialog();
        });

        imageButtonExport.setOnClickListener(view -> {
            // Each bookmark becomes one "title,link" line; for example the piece "A
            // (#7)&categoryItemLinkBS=L&categoryItemEndBS!" exports as "A,L", with the id suffix
            // dropped and any commas removed from the title so it stays a single column.
            String[] bookmarks = currentCategoryFullString.split("&categoryItemTitleBS=");
            StringBuilder formattedItems = new StringBuilder();
            for (String link : bookmarks) {
                if (!link.isEmpty()) {
                    String[] parts = link.split("&categoryItemLinkBS=");
                    // Pieces without exactly one link marker are skipped, which drops the leading
                    // category-title piece.
                    if (parts.length == 2) {
                        String title = parts[0].replaceAll(" \\(#.*\\)", "").replace(",", "");
                        String url = parts[1].split("&categoryItemEndBS!")[0];
                        url = tools.replaceExtensions(url);
                        formattedItems.append(title).append(",").append(url).append("\n");
                    }
                }
            }
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, String.valueOf(formattedItems));
            startActivity(sendIntent);
            tools.vibrate(Category.this);
        });

        imageButtonClear.setOnClickListener(view -> {
            // Clear removes every item whose text carries '&markBookmarkOpenedBS=false', the
            // marker the click handler writes on items it records as opened.
            String categoryFullStringNew = prefs.getString("lastOpenedCategoryBS", "");
            String[] bookmarksList = categoryFullStringNew.split("&categoryItemTitleBS=");
            for (String item : bookmarksList) {
                if (item.contains("&markBookmarkOpenedBS=false")) {
                    // The last split piece also carries the category's color and end markers, so
                    // removing that item strips them too; the checks below put them back.
                    categoryFullStringNew = categoryFullStringNew.replace("&categoryItemTitleBS=" + item, "");
                }
            }
            // Storage is written only when something was removed.
            if (!categoryFullStringNew.equals(prefs.getString("lastOpenedCategoryBS", ""))) {
                if (!categoryFullStringNew.contains("&categoryColorBS=") && !currentCategoryColor.isEmpty()) {
                    categoryFullStringNew = categoryFullStringNew + "&categoryColorBS=" + currentCategoryColor;
                }
                if (!categoryFullStringNew.contains("&categoryEndBS!")) {
                    categoryFullStringNew = categoryFullStringNew + "&categoryEndBS!";
                }
                String categoriesBS = prefs.getString("categoriesBS", "");
                // The old category text is located inside 'categoriesBS' by exact match on
                // currentCategoryFullString and swapped for the cleaned text.
                categoriesBS = categoriesBS.replace(currentCategoryFullString, categoryFullStringNew);
                editor.putString("categoriesBS", categoriesBS);
                editor.putString("lastOpenedCategoryBS", categoryFullStringNew);
                editor.apply();
            }
            onRefresh();
            Toast.makeText(Category.this, "Cleared all opened or old bookmarks", Toast.LENGTH_SHORT).show();
            tools.vibrate(Category.this);
        });

        imageButtonClear.setOnLongClickListener(view -> {
            Toast.makeText(Category.this, "Clear all opened or old bookmarks", Toast.LENGTH_SHORT).show();
            return true;
        });

        // The category's current universal extensions are handed over as extensionsToAdd, so the
        // extensions dialog starts from them.
        imageButtonUniversalExtensions.setOnClickListener(view -> {
            isRequestingUniversalExtensions = true;
            MainActivity.extensionsToAdd = universalExtensionsString;
            tools.getExtensionsMenuDialog(Category.this);
        });

        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke cancels the pending filter and schedules a new one, so the filter
                // runs once, 500 ms after typing stops.
                if (runnable != null) {
                    handlerSearch.removeCallbacks(runnable);
                }
                runnable = () -> mBookmarkAdapter.filter(editTextSearch.getText().toString().toLowerCase(), mBookmarkList, mBookmarkListSearch);
                handlerSearch.postDelayed(runnable, COOLDOWN_DELAY);
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // relativeLayoutMain is assigned only here, at the end of onCreate; the Snackbar handlers
        // that use it run on later clicks, after it is set.
        relativeLayoutMain = findViewById(R.id.main);
        tools.setWallpaperWithNavigationBarTint(this, relativeLayoutMain);
        tools.setWallpaperWithStatusBarTint(this, relativeLayoutMain, null);
    }

    /**
     * The first call creates the lists and the adapter; later calls empty the same lists, so the
     * adapter keeps its references, and then click handlers are attached again.
     */
    public void getList() {
        if (mBookmarkList != null) {
            mBookmarkList.clear();
            mBookmarkListSearch.clear();
        } else {
            mBookmarkList = new ArrayList<>();
            // Starts as an empty copy; its contents come only from the adapter's filter.
            mBookmarkListSearch = new ArrayList<>(mBookmarkList);
            mBookmarkAdapter = new ListAdapter(mBookmarkList);
        }

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mBookmarkAdapter);

        mBookmarkAdapter.notifyItemInserted(mBookmarkList.size());

        mBookmarkAdapter.setOnItemClickListener(position -> {
            // Rows are read from mBookmarkList by position, so these positions must match that
            // list as it was last shown.
            String clickedItemTitle = mBookmarkList.get(position).getTitle();
            String clickedItemLink = mBookmarkList.get(position).getLink();
            String clickedItemFullString = mBookmarkList.get(position).getFullString();

            // A placeholder or non-http link cannot be opened, so the tap opens the edit sheet
            // instead.
            if (clickedItemLink.equalsIgnoreCase("No link") || !clickedItemLink.toLowerCase().startsWith("http")) {
                getItemCreateDialog(clickedItemTitle, clickedItemLink, clickedItemFullString);
                return;
            }
            tools.vibrate(Category.this);
            // The link launched is the result of tools.replaceExtensions, while the flag checks
            // below keep looking at the raw link that still holds the markers.
            String finalIntentLink = tools.replaceExtensions(clickedItemLink);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalIntentLink));
            String browserPackage = "";
            // The first matching browser marker wins, checked in this order; the item's own marker
            // and the category-wide one count the same.
            if (clickedItemLink.contains("&openBookmarkWithBrowserBS=Chrome")
                    || universalExtensionsString.contains("&openBookmarkWithBrowserBS=Chrome")) {
                browserPackage = "com.android.chrome";
            } else if (clickedItemLink.contains("&openBookmarkWithBrowserBS=Firefox")
                    || universalExtensionsString.contains("&openBookmarkWithBrowserBS=Firefox")) {
                browserPackage = "org.mozilla.firefox";
            } else if (clickedItemLink.contains("&openBookmarkWithBrowserBS=Brave")
                    || universalExtensionsString.contains("&openBookmarkWithBrowserBS=Brave")) {
                browserPackage = "com.brave.browser";
            } else if (clickedItemLink.contains("&openBookmarkWithBrowserBS=DDG")
                    || universalExtensionsString.contains("&openBookmarkWithBrowserBS=DDG")) {
                browserPackage = "com.duckduckgo.mobile.android";
            }
            // With no package the intent is left for the system to route to a default handler.
            if (!browserPackage.isEmpty()) {
                intent.setPackage(browserPackage);
            }
            // External launching happens only when no in-app browser flag is set; that case opens
            // a custom tab at the end instead.
            if (!clickedItemLink.contains("&useInAppBrowser=true")
                    && !universalExtensionsString.contains("&useInAppBrowser=true")) {
                if (clickedItemLink.contains("&showOpenChooserBS=true")
                        || universalExtensionsString.contains("&showOpenChooserBS=true")) {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(finalIntentLink));
                    startActivity(Intent.createChooser(intent, "Open with..."));
                } else {
                    try {
                        startActivity(intent);
                    } catch (final ActivityNotFoundException e) {
                        Toast.makeText(Category.this, "Not installed: '" + intent.getPackage() + "'", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(finalIntentLink)));
                    }
                }
            }
            // The item's full text, after tools.replaceExtensions, is prepended to the archive, so
            // the newest archived item comes first.
            if (clickedItemLink.contains("&archiveBookmarkLinkBS=true")
                    || universalExtensionsString.contains("&archiveBookmarkLinkBS=true")) {
                String archivedBookmarks = prefs.getString("archivedBookmarksBS", "");
                archivedBookmarks = tools.replaceExtensions(clickedItemFullString)
                        + archivedBookmarks;
                editor.putString("archivedBookmarksBS", archivedBookmarks);
                editor.apply();
                Toast.makeText(Category.this, "Moved to Archive", Toast.LENGTH_SHORT).show();
            }
            if (clickedItemLink.contains("&markBookmarkOpenedBS=true")
                    || universalExtensionsString.contains("&markBookmarkOpenedBS=true")) {
                // The item is re-added through addNewItemToString with its id suffix removed,
                // self-destruct removed and the opened marker set to false; with an empty old full
                // string this appends a new entry with a fresh id and leaves the clicked entry in
                // place.
                if (!clickedItemLink.contains("&markBookmarkOpenedBS=true")) {
                    addNewItemToString(clickedItemTitle.replaceAll(" \\(#.*\\)", ""),
                            "", "",
                            clickedItemLink.replace("&selfDestructBookmarkBS=true", "")
                                    + "&markBookmarkOpenedBS=false", "");
                } else {
                    addNewItemToString(clickedItemTitle.replaceAll(" \\(#.*\\)", ""),
                            "", "",
                            clickedItemLink.replace("&markBookmarkOpenedBS=true", "&markBookmarkOpenedBS=false")
                                    .replace("&selfDestructBookmarkBS=true", ""), "");
                }
            }
            // addNewItemToString refreshed just before, so currentCategoryFullString here already
            // holds any copy appended above; only the clicked item's exact text is cut out of both
            // stored strings.
            if (clickedItemLink.contains("&selfDestructBookmarkBS=true")
                    || universalExtensionsString.contains("&selfDestructBookmarkBS=true")) {
                editor.putString("categoriesBS", prefs.getString("categoriesBS",
                        "").replace(currentCategoryFullString,
                        currentCategoryFullString.replace(clickedItemFullString, "")));
                editor.putString("lastOpenedCategoryBS",
                        currentCategoryFullString.replace(clickedItemFullString, ""));
                editor.apply();
            }
            if (!clickedItemLink.contains("&useInAppBrowser=true")
                    && !universalExtensionsString.contains("&useInAppBrowser=true")) {
                // The kill-app flag closes this activity and every activity below it in the task.
                if (clickedItemLink.contains("&killAppBS=true")
                        || universalExtensionsString.contains("&killAppBS=true")) {
                    finish();
                    finishAffinity();
                } else {
                    onRefresh();
                }
            } else {
                // Refreshing before opening the custom tab means any archive, mark or
                // self-destruct change is already on screen when the user returns.
                onRefresh();
                tools.loadCustomTab(Category.this, finalIntentLink);
            }
        });
        mBookmarkAdapter.setOnItemLongClickListener(position -> {
            String clickedItemTitle = mBookmarkList.get(position).getTitle();
            String clickedItemLink = mBookmarkList.get(position).getLink();
            String clickedItemFullString = mBookmarkList.get(position).getFullString();
            // The archive cannot be edited, so long-presses there do nothing.
            if (!isArchive) {
                getItemCreateDialog(clickedItemTitle, clickedItemLink, clickedItemFullString);
            }
        });
    }

    @Override
    protected void onResume() {
        // Reloads on every resume, so changes made by other screens to 'lastOpenedCategoryBS' show
        // here.
        onRefresh();
        super.onResume();
    }

    public void onRefresh() {
        loadItems();
    }

    /**
     * Parses the stored category text; for example "&categoryTitleBS=Work
     * (#4)&categoryItemTitleBS=A
     * (#7)&categoryItemLinkBS=L&categoryItemEndBS!&categoryColorBS=C&categoryEndBS!" gives title
     * "Work (#4)", color "C" and one row titled "A (#7)" with link "L".
     */
    public void loadItems() {
        getList();
        currentCategoryColor = "";
        TextView noCategoriesTextView = findViewById(R.id.no_categories_textView);
        noCategoriesTextView.setVisibility(View.GONE);
        currentCategoryFullString = prefs.getString("lastOpenedCategoryBS", "");
        Log.d(TAG, "loadItems, currentCategoryFullString: " + currentCategoryFullString);
        Log.d(TAG, "loadItems, archivedBookmarks: " + prefs.getString("archivedBookmarksBS", ""));
        // The title is whatever precedes the first item marker, or the color marker when there are
        // no items, or what is left once an item run and end marker are stripped.
        if (currentCategoryFullString.contains("&categoryItemTitleBS=")) {
            currentCategoryTitle = currentCategoryFullString.split("&categoryItemTitleBS=")[0];
        } else if (currentCategoryFullString.contains("&categoryColorBS=")) {
            currentCategoryTitle = currentCategoryFullString.split("&categoryColorBS=")[0];
        } else {
            currentCategoryTitle = currentCategoryFullString.replaceAll("&categoryItemTitleBS=.*&categoryEndBS!", "");
        }
        String title = currentCategoryTitle.replace("&categoryTitleBS=", "").replace("&categoryEndBS!", "");
        currentCategoryTitle = title;
        // Universal extensions are stored per category under its full title including the id
        // suffix, so renaming a category means a different key.
        universalExtensionsString = prefs.getString(title + " Extensions", "");
        universalExtensionsCategoryTitle = title;
        isArchive = false;
        // The archive is recognised only by this exact title string.
        if (title.equalsIgnoreCase("Archive (#123456789)")) {
            isArchive = true;
            imageViewAddCategory.setVisibility(View.GONE);
            imageButtonImport.setVisibility(View.GONE);
            imageButtonExport.setVisibility(View.GONE);
            imageButtonClear.setVisibility(View.GONE);
            imageButtonUniversalExtensions.setVisibility(View.GONE);
        }
        // Display drops the id suffix and shortens long names: a 25-character title becomes its
        // first 16 characters plus "...", 19 in all.
        title = title.replaceAll(" \\(#.*\\)", "");
        if (title.length() > 20) {
            title = title.substring(0, 16) + "...";
        }
        textViewTitle.setText(title);
        Log.d(TAG, "loadItems, title: " + title);
        categoryMainLinearLayout.removeAllViews();
        // Leaves only the item run, plus the color marker, which the block below removes when
        // present.
        String itemsString = currentCategoryFullString
                .replace("&categoryTitleBS=" + currentCategoryTitle, "")
                .replace("&categoryEndBS!", "");
        if (currentCategoryFullString.contains("&categoryColorBS=")) {
            // The greedy pattern eats everything up to the last color marker; in the example this
            // leaves "C&categoryEndBS!" and then "C".
            String categoryColor = currentCategoryFullString.replaceAll(
                            "&categoryTitleBS=.*&categoryColorBS=", "")
                    .replace("&categoryEndBS!", "");
            currentCategoryColor = categoryColor;
            tools.getItemColor(textViewTitle, categoryColor);
            tools.getItemColor(imageButtonDeleteAll, currentCategoryColor);
            tools.getItemColor(imageButtonSearch, currentCategoryColor);
            tools.getItemColor(imageViewAddCategory, currentCategoryColor);
            itemsString = itemsString.replace("&categoryColorBS=" + categoryColor, "");
            Log.d(TAG, "loadItems, categoryColor: " + categoryColor);
        }

        if (!itemsString.isEmpty()) {
            Log.d(TAG, "loadItems, itemsString: " + itemsString);
            // Splitting on the item marker leaves an empty first piece, which the isEmpty check
            // skips.
            String[] allItems = itemsString.split("&categoryItemTitleBS=");
            String deletedItems = "";
            for (String eachItem : allItems) {
                // A row is hidden only while the search box is visible and searchText is non-empty
                // and absent from the item text.
                boolean shouldBeHidden = editTextSearch.getVisibility() == View.VISIBLE
                        && !searchText.isEmpty() && !eachItem.toLowerCase()
                        .contains(searchText.toLowerCase());
                if (!eachItem.isEmpty()) {
                    if (isDeleteModeActive) {
                        // In delete mode each item is re-prefixed with its marker and collected,
                        // so the combined text matches the stored run exactly for the replace
                        // below.
                        deletedItems = deletedItems + "&categoryItemTitleBS="
                                + eachItem;
                    } else {
                        // The title is the piece with its link section removed, and the link is
                        // what follows the link marker once the end marker is dropped; in the
                        // example these are "A (#7)" and "L".
                        String itemTitle = eachItem
                                .replaceAll("&categoryItemLinkBS=.*&categoryItemEndBS!", "");
                        String itemLink = eachItem.replace("&categoryItemEndBS!", "");
                        if (itemLink.contains("&categoryItemLinkBS=")) {
                            itemLink = itemLink.split("&categoryItemLinkBS=")[1];
                        }
                        if (!itemTitle.isEmpty() && !shouldBeHidden) {
                            // Each row keeps its marker-prefixed text, the exact substring that
                            // later edits and deletes search for.
                            createItem(itemTitle, itemLink, "&categoryItemTitleBS=" + eachItem);
                        }
                    }
                }
            }
            if (isDeleteModeActive) {
                Log.d(TAG, "loadItems, deletedItems: " + deletedItems);
                // The archive is emptied outright; a normal category has only its item run cut out
                // of 'categoriesBS', so its title and color stay.
                if (isArchive) {
                    editor.putString("archivedBookmarksBS", "");
                } else {
                    editor.putString("categoriesBS",
                            prefs.getString("categoriesBS", "").replace(
                                currentCategoryFullString,
                                currentCategoryFullString.replace(deletedItems, "")));
                }
                editor.putString("lastOpenedCategoryBS",
                        currentCategoryFullString.replace(deletedItems, ""));
                editor.apply();
                isDeleteModeActive = false;
            }
        } else {
            noCategoriesTextView.setText(Tools.fromHtml(isArchive
                    ? "<i>Nothing to show :(</i><br><small><small>Archived bookmarks will show here." +
                        "</small></small>"
                    : "<i>Nothing to show :(</i><br><small><small>Add some bookmarks or share a link" +
                        " with BookSafe to get started.</small></small>"));
            noCategoriesTextView.setVisibility(View.VISIBLE);
            isDeleteModeActive = false; // nothing to delete, so the next refresh only reads
        }
        // The count is taken from the rows built in this pass, which excludes hidden search
        // misses.
        textViewItemCount.setText(String.valueOf(mBookmarkList.size()));
        mBookmarkAdapter.filter(editTextSearch.getText().toString().toLowerCase(),
                mBookmarkList, mBookmarkListSearch);
        clearOldBookmarks = false;
    }

    /**
     * Missing links are shown as "No link", the value the click handler treats as not openable.
     */
    public void createItem(String itemTitle, String itemLink, String itemFullString) {
        if (itemLink.isEmpty()) {
            itemLink = "No link";
        }
        // Archive rows keep stored order, which is newest first because archiving prepends; other
        // rows are inserted at the top, so the newest appended item shows first.
        if (isArchive) {
            mBookmarkList.add(new ListAdapterItem(itemTitle, itemLink, itemFullString));
        } else {
            mBookmarkList.add(0, new ListAdapterItem(itemTitle, itemLink, itemFullString));
        }
    }

    /**
     * An empty oldItemFullString appends a new item to the current category; otherwise the title
     * and link inside that exact old item text are swapped for the new ones.
     */
    public void addNewItemToString(String newItemTitle, String oldItemTitle, String oldItemLink,
                                   String newItemLink, String oldItemFullString) {
        // Parentheses are removed so the " (#id)" suffix added below stays the only parenthesised
        // text, which the " \\(#.*\\)" pattern used for display removes.
        newItemTitle = newItemTitle
                .replace("(", "")
                .replace(")", "");
        // A fresh id is drawn on every call, so edits also change an item's id suffix.
        int id = tools.generateRandomInt();
        if (oldItemFullString.isEmpty()) {
            // Color and end markers come off first so the new item lands after the last item; e.g.
            // "…A (#7)…&categoryItemEndBS!&categoryColorBS=C&categoryEndBS!" becomes
            // "…&categoryItemEndBS!&categoryItemTitleBS=B
            // (#9)&categoryItemLinkBS=L2&categoryItemEndBS!&categoryColorBS=C&categoryEndBS!".
            String categories = currentCategoryFullString.replace(
                            "&categoryColorBS=" + currentCategoryColor, "")
                    .replace("&categoryEndBS!", "");
            String newCategory = categories + "&categoryItemTitleBS=" + newItemTitle
                    .replaceAll(" \\(#.*\\)", "")
                    + " (#" + id + ")"
                    + "&categoryItemLinkBS=" + newItemLink
                    + "&categoryItemEndBS!";
            if (!currentCategoryColor.isEmpty()) {
                newCategory = newCategory + "&categoryColorBS=" + currentCategoryColor;
            }
            newCategory = newCategory + "&categoryEndBS!";
            // 'categoriesBS' is updated by exact match on currentCategoryFullString, so two calls
            // without a refresh between them would search for text that is already gone.
            editor.putString("categoriesBS", prefs.getString("categoriesBS", "")
                    .replace(currentCategoryFullString, newCategory));
            editor.putString("lastOpenedCategoryBS", newCategory);
        } else {
            // Only the old item's slice is rewritten, so other items with the same title or link
            // are left untouched.
            String categories = currentCategoryFullString.replace(oldItemFullString,
                    oldItemFullString
                            .replace("&categoryItemTitleBS=" + oldItemTitle,
                            "&categoryItemTitleBS=" + newItemTitle + " (#" + id + ")")
                            .replace("&categoryItemLinkBS=" + oldItemLink,
                            "&categoryItemLinkBS=" + newItemLink));
            editor.putString("categoriesBS", prefs.getString("categoriesBS", "")
                    .replace(currentCategoryFullString, categories));
            editor.putString("lastOpenedCategoryBS", categories);
        }
        editor.apply();
        // This refresh reloads currentCategoryFullString from storage, which is what lets a later
        // call chain onto this one.
        if (!preventRefreshOnItemAdded) {
            onRefresh();
        }
        preventRefreshOnItemAdded = false;
    }

    public void getItemCreateDialog(String itemTitle, String itemLink, String itemFullString) {
        // Create a BottomSheetDialog
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(Category.this, R.style.AppBottomSheetDialogTheme);
        NestedScrollView bottomSheet = bottomSheetDialog.findViewById(R.id.add_category_bottom_sheet_nestedScrollView);
        if (bottomSheet != null) {
            BottomSheetBehavior<FrameLayout> behavior = bottomSheetDialog.getBehavior();
            behavior.setPeekHeight(bottomSheet.getHeight());
        }
        bottomSheetDialog.setContentView(R.layout.add_category_item_bottom_sheet);
        bottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

        // The extension suffix is what remains once the result of tools.replaceExtensions is
        // removed from the raw link; it is seeded into extensionsToAdd so saving keeps it.
        String extensionsString = itemLink.replace(tools.replaceExtensions(itemLink), "");
        MainActivity.extensionsToAdd = extensionsString;
        LinearLayout extensionsLinearLayout = bottomSheetDialog.findViewById(R.id.add_category_extensions_bottom_sheet_linearLayout);
        EditText editTextTitle = bottomSheetDialog.findViewById(R.id.add_category_title_bottom_sheet_editText);
        EditText editTextLink = bottomSheetDialog.findViewById(R.id.add_category_link_bottom_sheet_editText);
        TextView textViewGenerateTitle = bottomSheetDialog.findViewById(R.id.add_category_generateTitle_bottom_sheet_textView);
        textViewGenerateTitle.setOnClickListener(view -> {
            String originalUrl = editTextLink.getText().toString();
            // An empty link marks the field's hint red instead of fetching a title.
            if (originalUrl.isEmpty()) {
                editTextLink.setHintTextColor(ContextCompat.getColor(Category.this, R.color.red));
            } else {
                // The button is disabled and dimmed while tools.loadUrlAndGetTitle works; that
                // call receives the button, together with the title field it fills.
                textViewGenerateTitle.setEnabled(false);
                textViewGenerateTitle.setAlpha(0.5f);
                tools.loadUrlAndGetTitle(Category.this,
                        tools.replaceExtensions(originalUrl),
                        editTextTitle, textViewGenerateTitle);
            }
            tools.vibrate(Category.this);
        });
        TextView textViewPaste = bottomSheetDialog.findViewById(R.id.add_category_paste_bottom_sheet_textView);
        textViewPaste.setOnClickListener(view -> {
            textViewPaste.setEnabled(false);
            String pastedLink = tools.pasteFromClipboard(Category.this, "link");
            // The clipboard text is checked 250 ms later, and only text starting with http fills
            // the link field.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (!pastedLink.isEmpty() && pastedLink.toLowerCase().startsWith("http")) {
                    editTextLink.setText(pastedLink);
                    editTextLink.setSelection(editTextLink.getText().toString().length());
                } else {
                    Toast.makeText(Category.this, "Failed to get a link from the clipboard", Toast.LENGTH_SHORT).show();
                }
                textViewPaste.setEnabled(true);
            }, 250);
            tools.vibrate(Category.this);
        });
        editTextLink.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The paste shortcut shows only while the link field is empty.
                if (editTextLink.getText().toString().isEmpty()) {
                    textViewPaste.setVisibility(View.VISIBLE);
                } else {
                    textViewPaste.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        ImageButton imageButtonDelete = bottomSheetDialog.findViewById(R.id.add_category_delete_bottom_sheet_imageButton);
        ImageButton imageButtonClose = bottomSheetDialog.findViewById(R.id.add_category_close_bottom_sheet_imageButton);
        imageButtonClose.setOnClickListener(view -> bottomSheetDialog.dismiss());
        ImageButton imageButtonCopyTo = bottomSheetDialog.findViewById(R.id.add_category_copyTo_bottom_sheet_imageButton);
        // A move: the delete button's handler removes the item here, then the link and id-less
        // title are sent as text to this same app, and this screen closes.
        imageButtonCopyTo.setOnClickListener(view -> {
            imageButtonDelete.performClick();
            Intent sendIntent = new Intent();
            sendIntent.setPackage(getPackageName());
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, tools.replaceExtensions(itemLink));
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, itemTitle.replaceAll(" \\(#.*\\)", ""));
            startActivity(sendIntent);
            finish();
        });
        imageButtonCopyTo.setOnLongClickListener(view -> {
            Toast.makeText(Category.this, "Move to...", Toast.LENGTH_SHORT).show();
            return true;
        });
        ImageButton imageButtonShare = bottomSheetDialog.findViewById(R.id.add_category_share_bottom_sheet_imageButton);
        // Shares the link, after tools.replaceExtensions, with any app, and uses the title without
        // its id suffix as the subject.
        imageButtonShare.setOnClickListener(view -> {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, tools.replaceExtensions(itemLink));
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, itemTitle.replaceAll(" \\(#.*\\)", ""));
            startActivity(sendIntent);
            bottomSheetDialog.dismiss();
        });
        imageButtonShare.setOnLongClickListener(view -> {
            Toast.makeText(Category.this, "Share", Toast.LENGTH_SHORT).show();
            return true;
        });
        ImageButton imageButtonDuplicate = bottomSheetDialog.findViewById(R.id.add_category_duplicate_bottom_sheet_imageButton);
        imageButtonDuplicate.setOnClickListener(view -> {
            // The same free-tier count as the add button applies.
            String[] bookmarkList = currentCategoryFullString.split("&categoryItemTitleBS=");
            if (bookmarkList.length >= 25 && MainActivity.isUsingFree) {
                Toast.makeText(Category.this, "Maximum bookmarks created in this category", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Category.this, InAppPurchaseActivity.class);
                startActivity(intent);
            } else {
                String pastedTitle = editTextTitle.getText().toString()
                        .replace("(", "")
                        .replace(")", "");
                String pastedLink = editTextLink.getText().toString().concat(MainActivity.extensionsToAdd);
                // An empty oldItemFullString makes this an append, so the copy gets its own id
                // next to the original, with the original's extensions.
                addNewItemToString(pastedTitle, itemTitle, itemLink, pastedLink, "");
            }
            bottomSheetDialog.dismiss();
            onRefresh();
        });
        imageButtonDuplicate.setOnLongClickListener(view -> {
            Toast.makeText(Category.this, "Duplicate", Toast.LENGTH_SHORT).show();
            return true;
        });
        // An empty title means a new item, so the actions that need an existing item are hidden.
        if (itemTitle.isEmpty()) {
            imageButtonDuplicate.setVisibility(View.GONE);
            imageButtonCopyTo.setVisibility(View.GONE);
            imageButtonShare.setVisibility(View.GONE);
        } else {
            imageButtonDuplicate.setVisibility(View.VISIBLE);
            imageButtonCopyTo.setVisibility(View.VISIBLE);
            imageButtonShare.setVisibility(View.VISIBLE);
        }
        // Cuts this item's exact text out of both stored strings; for a new item itemFullString is
        // empty.
        imageButtonDelete.setOnClickListener(view -> {
            String categories = prefs.getString("categoriesBS", "");
            categories = categories.replace(currentCategoryFullString,
                    currentCategoryFullString.replace(itemFullString, ""));
            editor.putString("categoriesBS", categories);
            editor.putString("lastOpenedCategoryBS",
                    currentCategoryFullString.replace(itemFullString, ""));
            editor.apply();
            bottomSheetDialog.dismiss();
            onRefresh();
        });
        imageButtonDelete.setOnLongClickListener(view -> {
            Toast.makeText(Category.this, "Delete", Toast.LENGTH_SHORT).show();
            return true;
        });
        // The fields show the id-less title and the link without its extension part.
        editTextTitle.setText(itemTitle.replaceAll(" \\(#.*\\)", ""));
        editTextLink.setText(tools.replaceExtensions(itemLink));
        extensionsLinearLayout
                .setOnClickListener(view -> tools.getExtensionsMenuDialog(Category.this));
        TextView newItemButton = bottomSheetDialog
                .findViewById(R.id.add_category_bottom_sheet_appCompatButton);
        newItemButton.setOnClickListener(view -> {
            String newLink = editTextLink.getText().toString();
            if (!newLink.isEmpty()) {
                // The selected extensions are appended after the typed link, so the http check
                // below still sees the typed prefix.
                newLink = newLink.concat(MainActivity.extensionsToAdd);
            }

            // Checks run in order: empty title, empty link, then a link not starting with http;
            // each marks a hint red and stops the save.
            if (editTextTitle.getText().toString().isEmpty()) {
                editTextTitle.setHintTextColor(ContextCompat.getColor(Category.this, R.color.red));
            } else if (newLink.isEmpty()) {
                editTextLink.setHintTextColor(ContextCompat.getColor(Category.this, R.color.red));
            } else if (!newLink.toLowerCase().startsWith("http")) {
                editTextLink.setHintTextColor(ContextCompat.getColor(Category.this, R.color.red));
            } else {
                String addTitle = editTextTitle.getText().toString()
                        .replace("(", "")
                        .replace(")", "");
                addNewItemToString(addTitle, itemTitle, itemLink, newLink, itemFullString);
                bottomSheetDialog.dismiss();
            }
            // Cleared after every press, whether or not the save went through.
            MainActivity.extensionsToAdd = "";
        });
        // An existing item changes the label to "Save changes"; the same button edits instead of
        // appending.
        if (!itemFullString.isEmpty()) {
            newItemButton.setText("Save changes");
        }
        tools.getItemColor(imageButtonClose, currentCategoryColor);
        tools.getItemColor(imageButtonDuplicate, currentCategoryColor);
        tools.getItemColor(imageButtonCopyTo, currentCategoryColor);
        tools.getItemColor(imageButtonShare, currentCategoryColor);
        tools.getItemColor(imageButtonDelete, currentCategoryColor);
        tools.getItemColor(editTextTitle, currentCategoryColor);
        tools.getItemColor(editTextLink, currentCategoryColor);
        tools.getItemColor(extensionsLinearLayout, currentCategoryColor);

        // Dismissing the sheet by any route clears the pending extensions.
        bottomSheetDialog.setOnDismissListener(dialogInterface -> MainActivity.extensionsToAdd = "");
        NestedScrollView nestedScrollView =
                bottomSheetDialog.findViewById(R.id.add_category_bottom_sheet_nestedScrollView);
        tools.setWallpaperBottomSheetTint(this, nestedScrollView, bottomSheetDialog);

        bottomSheetDialog.show();
        if (isDarkMode) {
        }
        tools.vibrate(Category.this);
    }

    /**
     * Stores the list text alignment as "left", "center" or "right" and reloads so the rows pick
     * it up.
     */
    public void getCategoryListOptionsDialog() {
        // Create a BottomSheetDialog
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(Category.this, R.style.AppBottomSheetDialogTheme);
        NestedScrollView bottomSheet = bottomSheetDialog.findViewById(R.id.add_category_bottom_sheet_nestedScrollView);
        if (bottomSheet != null) {
            BottomSheetBehavior<FrameLayout> behavior = bottomSheetDialog.getBehavior();
            behavior.setPeekHeight(bottomSheet.getHeight());
        }
        bottomSheetDialog.setContentView(R.layout.bookmark_list_options_bottom_sheet);
        bottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

        ImageButton imageButtonClose = bottomSheetDialog.findViewById(R.id.add_category_close_bottom_sheet_imageButton);
        imageButtonClose.setOnClickListener(view -> bottomSheetDialog.dismiss());

        TextView textViewAlignLeft = bottomSheetDialog.findViewById(R.id.category_list_options_size_bottom_sheet_textView_tiny);
        textViewAlignLeft.setOnClickListener(view -> {
            editor.putString("bookmarkListTextAlignment", "left");
            editor.apply();
            loadItems();
            bottomSheetDialog.dismiss();
        });
        TextView textViewAlignCenter = bottomSheetDialog.findViewById(R.id.category_list_options_size_bottom_sheet_textView_small);
        textViewAlignCenter.setOnClickListener(view -> {
            editor.putString("bookmarkListTextAlignment", "center");
            editor.apply();
            loadItems();
            bottomSheetDialog.dismiss();
        });
        TextView textViewAlignRight = bottomSheetDialog.findViewById(R.id.category_list_options_size_bottom_sheet_textView_default);
        textViewAlignRight.setOnClickListener(view -> {
            editor.putString("bookmarkListTextAlignment", "right");
            editor.apply();
            loadItems();
            bottomSheetDialog.dismiss();
        });
        NestedScrollView nestedScrollView =
                bottomSheetDialog.findViewById(R.id.add_category_bottom_sheet_nestedScrollView);
        tools.setWallpaperBottomSheetTint(this, nestedScrollView, bottomSheetDialog);

        // Show the BottomSheetDialog
        bottomSheetDialog.show();

        if (isDarkMode) {
        }

        tools.vibrate(Category.this);
    }

    public void getImportListDialog() {
        // Create a BottomSheetDialog
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(Category.this, R.style.AppBottomSheetDialogTheme);
        NestedScrollView bottomSheet = bottomSheetDialog.findViewById(R.id.main_menu_bottom_sheet_nestedScrollView);
        if (bottomSheet != null) {
            BottomSheetBehavior<FrameLayout> behavior = bottomSheetDialog.getBehavior();
            behavior.setPeekHeight(bottomSheet.getHeight());
        }
        bottomSheetDialog.setContentView(R.layout.import_menu_bottom_sheet);
        bottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        ImageButton imageButtonClose = bottomSheetDialog.findViewById(R.id.add_category_close_bottom_sheet_imageButton);
        imageButtonClose.setOnClickListener(view -> bottomSheetDialog.dismiss());
        LinearLayout extensionsLinearLayout = bottomSheetDialog.findViewById(R.id.add_category_extensions_bottom_sheet_linearLayout);
        EditText editTextList = bottomSheetDialog.findViewById(R.id.import_list_bottom_sheet_editText);
        TextView textViewPaste = bottomSheetDialog.findViewById(R.id.import_menu_paste_bottom_sheet_textView);
        textViewPaste.setOnClickListener(view -> {
            textViewPaste.setEnabled(false);
            String pastedLink = tools.pasteFromClipboard(Category.this, "link");
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (!pastedLink.isEmpty() && pastedLink.toLowerCase().startsWith("http")) {
                    editTextList.setText(pastedLink);
                    editTextList.setSelection(editTextList.getText().toString().length());
                } else {
                    Toast.makeText(Category.this, "Failed to get a link from the clipboard", Toast.LENGTH_SHORT).show();
                }
                textViewPaste.setEnabled(true);
            }, 250);
            tools.vibrate(Category.this);
        });
        // Atomic holders let the click lambdas change the chosen format, since lambdas can only
        // capture effectively final locals; CSV is chosen by default.
        AtomicBoolean csvSelected = new AtomicBoolean(true);
        AtomicBoolean htmlSelected = new AtomicBoolean(false);
        TextView textViewOptionHTML = bottomSheetDialog.findViewById(R.id.import_option_textView_HTML);
        TextView textViewOptionCSV = bottomSheetDialog.findViewById(R.id.import_option_textView_CSV);
        // The unselected text color is captured before CSV is highlighted, so switching back to
        // HTML can restore it.
        int defaultTextColor = textViewOptionHTML.getCurrentTextColor();
        textViewOptionCSV.setOnClickListener(view -> {
            textViewOptionCSV.setBackgroundResource(R.drawable.squircle_blue_select_background);
            textViewOptionHTML.setBackgroundResource(R.drawable.squircle_select_background);
            textViewOptionCSV.setTextColor(ContextCompat.getColor(Category.this, R.color.white));
            textViewOptionHTML.setTextColor(defaultTextColor);
            csvSelected.set(true);
            htmlSelected.set(false);
        });
        textViewOptionHTML.setOnClickListener(view -> {
            textViewOptionCSV.setBackgroundResource(R.drawable.squircle_select_background);
            textViewOptionHTML.setBackgroundResource(R.drawable.squircle_blue_select_background);
            textViewOptionHTML.setTextColor(ContextCompat.getColor(Category.this, R.color.white));
            textViewOptionCSV.setTextColor(defaultTextColor);
            csvSelected.set(false);
            htmlSelected.set(true);
        });
        textViewOptionCSV.setBackgroundResource(R.drawable.squircle_blue_select_background);
        textViewOptionCSV.setTextColor(ContextCompat.getColor(Category.this, R.color.white));
        TextView textViewDone = bottomSheetDialog.findViewById(R.id.add_category_bottom_sheet_appCompatButton);
        textViewDone.setOnClickListener(view -> {
            String inputList = editTextList.getText().toString();
            if (inputList.isEmpty()) {
                editTextList.setTextColor(ContextCompat.getColor(Category.this, R.color.red));
                editTextList.setHintTextColor(ContextCompat.getColor(Category.this, R.color.red));
            } else {
                // Done is disabled so a second tap cannot start another import of the same text.
                textViewDone.setEnabled(false);
                Toast.makeText(Category.this, "Attempting to import list...", Toast.LENGTH_SHORT).show();
                if (csvSelected.get()) {
                    List<CSVParser.ParsedItem> items = CSVParser.parseCSV(inputList);
                    for (CSVParser.ParsedItem item : items) {
                        // Each parsed item is posted with the same 25 ms delay, so they run in
                        // order; each append refreshes and reloads currentCategoryFullString, so
                        // the next append builds on it.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            System.out.println("Title: " + item.getTitle() + " | Link: " + item.getLink());
                            addNewItemToString(item.getTitle(), "", "", item.getLink(), "");
                        }, 25);
                    }
                }
                if (htmlSelected.get()) {
                    List<HTMLParser.ParsedItem> items = HTMLParser.parseHTML(inputList);
                    for (HTMLParser.ParsedItem item : items) {
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            System.out.println("Title: " + item.getTitle() + " | Link: " + item.getLink());
                            addNewItemToString(item.getTitle(), "", "", item.getLink(), "");
                        }, 25);
                    }
                }
                // After 1250 ms the sheet closes and a final refresh shows whatever the earlier
                // posted appends stored.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    bottomSheetDialog.dismiss();
                    onRefresh();
                    Toast.makeText(Category.this, "Finished attempting to import list", Toast.LENGTH_SHORT).show();
                }, 1250);
            }
        });
        // The close button, input and extensions row take the category color, matching the item
        // sheet.
        tools.getItemColor(imageButtonClose, currentCategoryColor);
        tools.getItemColor(editTextList, currentCategoryColor);
        tools.getItemColor(extensionsLinearLayout, currentCategoryColor);
        NestedScrollView nestedScrollView =
                bottomSheetDialog.findViewById(R.id.main_menu_bottom_sheet_nestedScrollView);
        tools.setWallpaperBottomSheetTint(this, nestedScrollView, bottomSheetDialog);

        // Show the BottomSheetDialog
        bottomSheetDialog.show();

        if (isDarkMode) {
        }

        tools.vibrate(Category.this);
    }

}
