/*
 * Most methods read or write the private "prefs" preferences (currentWallpaper, backgroundColor,
 * customThemeColourHex, categoriesBS and "<title> Extensions") or the static fields of
 * MainActivity and Category. Wallpaper choice and display are separate steps: showWallpapers and
 * showCustomColourDialog store the keys and recreate the activity. The set...Tint methods then
 * read them through getWallpaperColors and getWallpaperDrawable, and leave views alone when
 * nothing is chosen. The extensions sheet edits MainActivity.extensionsToAdd, while
 * replaceExtensions strips the same flags from a stored link.
 */
package com.altetec.booksafe;

import static android.content.ContentValues.TAG;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers shared by the screens: the stored-string flags ("extensions"), the clipboard, the
 * category colours, the wallpapers and their tints, and the small dialogs.
 */
public class Tools {

    /**
     * Every flag a bookmark link can carry. They are appended to the stored link and removed
     * before the link is shown, shared or opened.
     */
    private static final String[] EXTENSIONS = {"&hideBookmarkLinkBS=true", "&markBookmarkOpenedBS=true",
            "&markBookmarkOpenedBS=false", "&openBookmarkWithBrowserBS=Chrome", "&openBookmarkWithBrowserBS=Firefox",
            "&openBookmarkWithBrowserBS=Brave", "&openBookmarkWithBrowserBS=DDG", "&useInAppBrowser=true",
            "&showOpenChooserBS=true", "&archiveBookmarkLinkBS=true", "&selfDestructBookmarkBS=true", "&killAppBS=true"};
    /**
     * Index i matches browserIds in getExtensionsMenuDialog, and "&openBookmarkWithBrowserBS="
     * plus the name gives the flag that view toggles.
     */
    private static final String[] BROWSERS = {"Chrome", "Firefox", "Brave", "DDG"};

    /**
     * Each wallpaper: its view in the wallpaper sheet, its top and bottom colour, and 1 when it is
     * dark. "currentWallpaper" stores the view's id name.
     */
    private static final int[][] WALLPAPERS = {
            {R.id.wallpaper_classic_white, R.color.white, R.color.white, 0},
            {R.id.wallpaper_classic_ivory, R.color.ivory, R.color.ivory, 0},
            {R.id.wallpaper_classic_mint, R.color.mint, R.color.mint, 0},
            {R.id.wallpaper_classic_rose, R.color.rose, R.color.rose, 0},
            {R.id.wallpaper_classic_orange, R.color.orange, R.color.orange, 0},
            {R.id.wallpaper_classic_black, R.color.dark_black, R.color.dark_black, 1},
            {R.id.wallpaper_classic_dorcha_gorm, R.color.dorcha_gorm, R.color.dorcha_gorm, 1},
            {R.id.wallpaper_sky1, R.color.blue_light, R.color.white, 0},
            {R.id.wallpaper_sky2, R.color.dull_blue, R.color.blue_light, 0},
            {R.id.wallpaper_gradient_ocean, R.color.ocean, R.color.very_dark_blue, 1},
            {R.id.wallpaper_gradient_discord, R.color.discord_new, R.color.dorcha_gorm, 1},
            {R.id.wallpaper_gradient_dark_blue, R.color.very_dark_blue, R.color.dark_black, 1},
            {R.id.wallpaper_gradient_dark_green, R.color.very_dark_green, R.color.dark_black, 1},
            {R.id.wallpaper_gradient_dark_orange, R.color.very_dark_orange, R.color.very_dark_orange2, 1},
            {R.id.wallpaper_gradient_dark_pink, R.color.very_dark_pink, R.color.dark_black, 1},
            {R.id.wallpaper_gradient_dark_red, R.color.very_dark_red, R.color.dark_black, 1},
            {R.id.wallpaper_gradient_dark_yellow, R.color.very_dark_yellow, R.color.dark_black, 1},
            {R.id.wallpaper_dusk, R.color.very_dark_pink, R.color.dorcha_gorm, 1}};

    /**
     * Each Tools instance has its own generator.
     */
    private final Random random = new Random();

    public static Spanned fromHtml(String html) {

        // From Android N the mode must be passed; older versions only have the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    public int generateRandomInt() {

        // Returns a value from 0 up to 999,999,999.
        return random.nextInt(1000000000);
    }

    public String replaceExtensions(String text) {

        // Every occurrence of each flag is removed: a link ending in
        // "&killAppBS=true&useInAppBrowser=true" loses both suffixes.
        for (String extension : EXTENSIONS) {
            text = text.replace(extension, "");
        }
        return text;
    }

    public void vibrate(Context context) {

        // Haptics run only when the stored setting is exactly "true".
        if (!MainActivity.hapticFeedback.equals("true")) {
            return;
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A single 20 ms pulse; before Android O the call takes only a duration.
            vibrator.vibrate(VibrationEffect.createOneShot(20, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(20);
        }
    }

    /**
     * Returns the clipboard's text, or with type "link" the first http(s) link in it; "" when
     * there is none.
     */
    public String pasteFromClipboard(Context context, String type) {

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // An empty clipboard or one without items yields "".
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        // Only the first item is read; coerceToText turns a URI or intent item into text as well.
        String text = clip.getItemAt(0).coerceToText(context).toString();
        if (type.equals("link")) {
            // The match runs to the first whitespace, so any text before or after the link is
            // dropped.
            Matcher matcher = Pattern.compile("https?://\\S+", Pattern.CASE_INSENSITIVE).matcher(text);
            return matcher.find() ? matcher.group() : "";
        }
        return text;
    }

    /**
     * Tints an image, else the view's background, with the named category colour, or colours the
     * text of a view without a background. An unknown or empty name keeps the view's own look.
     */
    public void getItemColor(View view, String colorName) {

        int colorId;
        // The default case returns before any colour is looked up, which leaves the view as it
        // was.
        switch (colorName) {
            case "purple2": colorId = R.color.purple2; break;
            case "cyan": colorId = R.color.cyan; break;
            case "lime": colorId = R.color.lime; break;
            case "yellow": colorId = R.color.yellow; break;
            case "green": colorId = R.color.green; break;
            case "orange": colorId = R.color.orange; break;
            case "pink": colorId = R.color.pink; break;
            case "red": colorId = R.color.red; break;
            case "purple": colorId = R.color.purple; break;
            case "brown": colorId = R.color.brown; break;
            default: return;
        }
        int color = ContextCompat.getColor(view.getContext(), colorId);
        // The order decides the target: an ImageView's image is tinted even when it has a
        // background, and a TextView with a background gets a background tint, not a text colour.
        if (view instanceof ImageView) {
            ((ImageView) view).setImageTintList(ColorStateList.valueOf(color));
        } else if (view.getBackground() != null) {
            view.setBackgroundTintList(ColorStateList.valueOf(color));
        } else if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        }
    }

    public void loadCustomTab(Activity activity, String url) {

        // Opens the URL in a Custom Tab built with default settings.
        new CustomTabsIntent.Builder().build().launchUrl(activity, Uri.parse(url));
    }

    /**
     * Fetches the page off the main thread and puts its title into the title field. The button,
     * disabled by the caller, is enabled again when done.
     */
    public void loadUrlAndGetTitle(Activity activity, String url, EditText editTextTitle, TextView button) {

        // The fetch runs on a new thread because network calls are not allowed on Android's main
        // thread. The view changes are posted back through runOnUiThread.
        new Thread(() -> {
            String title = "";
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Connecting and reading may each take up to 10 seconds.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
                    // The \A delimiter makes the whole stream one token; an empty body gives "".
                    String page = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                    // Takes the first title element; DOTALL lets it span lines, and the lazy group
                    // stops at the first closing tag.
                    Matcher matcher = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(page);
                    if (matcher.find()) {
                        // fromHtml decodes entities, so "Tom &amp; Jerry" becomes "Tom & Jerry".
                        title = fromHtml(matcher.group(1)).toString().trim();
                    }
                }
            } catch (IOException | IllegalArgumentException e) {
                // A bad URL or network error leaves the title empty, which produces the failure
                // toast below.
                Log.e(TAG, "loadUrlAndGetTitle: " + e);
            }
            String finalTitle = title;
            activity.runOnUiThread(() -> {
                if (finalTitle.isEmpty()) {
                    Toast.makeText(activity, "Failed to get a title from the page", Toast.LENGTH_SHORT).show();
                } else {
                    editTextTitle.setText(finalTitle);
                    editTextTitle.setSelection(finalTitle.length());
                }
                // The button is enabled again whether or not a title was found.
                button.setEnabled(true);
                button.setAlpha(1f);
            });
        }).start();
    }

    public void showRatingDialog(Activity activity) {

        Dialog dialog = createDialog(activity, R.layout.activity_rate_dialog);
        RatingBar ratingBar = dialog.findViewById(R.id.chat_options_rate_ratingBar);
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            // As in the main menu: three stars or more opens the store page, fewer the feedback
            // email.
            if (fromUser) {
                if (rating > 2) {
                    try {
                        // Tries the store app's market scheme first; if no app handles it, the
                        // same page is opened over https instead.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                    } catch (ActivityNotFoundException anfe) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                    }
                } else {
                    // The mailto selector limits the chooser to email apps, while the SEND intent
                    // carries the address and subject.
                    Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
                    selectorIntent.setData(Uri.parse("mailto:"));
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@developer.example"});
                    intent.putExtra(Intent.EXTRA_SUBJECT, "BookSafe Feedback");
                    intent.setSelector(selectorIntent);
                    activity.startActivity(Intent.createChooser(intent, "EMAIL"));
                }
            }
            // The dialog closes after any rating change, including one not made by the user.
            dialog.dismiss();
        });
        // The wallpaper is applied before show so the dialog appears already tinted.
        setWallpaperDialogTint(activity, dialog.findViewById(R.id.activity_custom_dialog_relativeLayout), dialog);
        dialog.show();
    }

    /**
     * Shows the raw stored categories for editing. Save writes the text back as it is.
     */
    public void customDialogEditable(Activity activity) {

        SharedPreferences prefs = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        Dialog dialog = createDialog(activity, R.layout.activity_custom_dialog_editable);
        TextView textViewTitle = dialog.findViewById(R.id.activity_custom_dialog_title_textView);
        textViewTitle.setText("Edit data");
        EditText editTextBody = dialog.findViewById(R.id.activity_custom_dialog_body_editText);
        // The stored text is shown as it is; Save writes the edit back unchecked, and only a
        // MainActivity is refreshed afterwards.
        editTextBody.setText(prefs.getString("categoriesBS", ""));
        dialog.findViewById(R.id.activity_custom_dialog_positive_textView_button).setOnClickListener(view -> {
            prefs.edit().putString("categoriesBS", editTextBody.getText().toString()).apply();
            dialog.dismiss();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).onRefresh();
            }
        });
        dialog.findViewById(R.id.activity_custom_dialog_negative_textView_button).setOnClickListener(view -> dialog.dismiss());
        setWallpaperDialogTint(activity, dialog.findViewById(R.id.activity_custom_dialog_relativeLayout), dialog);
        dialog.show();
    }

    /**
     * Edits MainActivity.extensionsToAdd, the flags the open sheet or the shared link will get.
     * Opened from Category's extensions button, closing it saves them for the whole category.
     */
    public void getExtensionsMenuDialog(Activity activity) {

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity, R.style.AppBottomSheetDialogTheme);
        bottomSheetDialog.setContentView(R.layout.extensions_menu_bottom_sheet);
        bottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetDialog.findViewById(R.id.add_category_close_bottom_sheet_imageButton).setOnClickListener(view -> bottomSheetDialog.dismiss());

        // switchIds and switchFlags are parallel arrays: the switch at index i toggles the flag at
        // index i.
        int[] switchIds = {R.id.add_category_hideLink_bottom_sheet_switchCompat, R.id.add_category_inAppBrowser_bottom_sheet_switchCompat,
                R.id.add_category_kill_bottom_sheet_switchCompat, R.id.add_category_markOpened_bottom_sheet_switchCompat,
                R.id.add_category_delete_bottom_sheet_switchCompat, R.id.add_category_archive_bottom_sheet_switchCompat,
                R.id.add_category_chooser_bottom_sheet_switchCompat};
        String[] switchFlags = {"&hideBookmarkLinkBS=true", "&useInAppBrowser=true", "&killAppBS=true", "&markBookmarkOpenedBS=true",
                "&selfDestructBookmarkBS=true", "&archiveBookmarkLinkBS=true", "&showOpenChooserBS=true"};
        for (int i = 0; i < switchIds.length; i++) {
            SwitchCompat switchCompat = bottomSheetDialog.findViewById(switchIds[i]);
            String flag = switchFlags[i];
            // Each switch starts checked when its flag already appears anywhere in
            // extensionsToAdd.
            switchCompat.setChecked(MainActivity.extensionsToAdd.contains(flag));
            // Removing the flag before appending keeps it at most once, so toggling on twice still
            // leaves a single copy.
            switchCompat.setOnCheckedChangeListener((button, isChecked) ->
                    MainActivity.extensionsToAdd = MainActivity.extensionsToAdd.replace(flag, "") + (isChecked ? flag : ""));
        }

        // One browser at most: picking one replaces the other, picking it again clears it.
        int[] browserIds = {R.id.force_open_textView_chrome, R.id.force_open_textView_firefox,
                R.id.force_open_textView_brave, R.id.force_open_textView_ddg};
        TextView[] browserViews = new TextView[browserIds.length];
        // Highlights the browser whose flag is present and resets the others.
        Runnable showBrowser = () -> {
            for (int i = 0; i < browserViews.length; i++) {
                browserViews[i].setBackgroundResource(MainActivity.extensionsToAdd.contains("&openBookmarkWithBrowserBS=" + BROWSERS[i])
                        ? R.drawable.squircle_blue_select_background : R.drawable.squircle_select_background);
            }
        };
        for (int i = 0; i < browserIds.length; i++) {
            browserViews[i] = bottomSheetDialog.findViewById(browserIds[i]);
            String flag = "&openBookmarkWithBrowserBS=" + BROWSERS[i];
            browserViews[i].setOnClickListener(view -> {
                // With Chrome picked, tapping Firefox removes Chrome and appends Firefox; tapping
                // Firefox again removes it and adds nothing.
                boolean wasPicked = MainActivity.extensionsToAdd.contains(flag);
                for (String browser : BROWSERS) {
                    MainActivity.extensionsToAdd = MainActivity.extensionsToAdd.replace("&openBookmarkWithBrowserBS=" + browser, "");
                }
                if (!wasPicked) {
                    MainActivity.extensionsToAdd = MainActivity.extensionsToAdd + flag;
                }
                showBrowser.run();
            });
        }
        // Sets the highlights once for the flags already present when the sheet opens.
        showBrowser.run();

        TextView textViewInfo = bottomSheetDialog.findViewById(R.id.extensionsInfoTextView);
        textViewInfo.setText(fromHtml("<small>Extensions change what happens when a bookmark is opened: hide its link, open it in the app, "
                + "ask which app opens it, mark it as opened, archive it, delete it, close the app, or open it with the chosen browser.</small>"));

        bottomSheetDialog.setOnDismissListener(dialogInterface -> {
            // Only a request from Category saves on dismiss, under the key "<category title>
            // Extensions". extensionsToAdd is then cleared so the next edit starts empty; in any
            // other case it is kept for the caller.
            if (Category.isRequestingUniversalExtensions) {
                activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                        .putString(Category.universalExtensionsCategoryTitle + " Extensions", MainActivity.extensionsToAdd).apply();
                Category.isRequestingUniversalExtensions = false;
                MainActivity.extensionsToAdd = "";
                if (activity instanceof Category) {
                    ((Category) activity).onRefresh();
                }
            }
        });
        setWallpaperBottomSheetTint(activity, bottomSheetDialog.findViewById(R.id.add_category_bottom_sheet_nestedScrollView), bottomSheetDialog);
        bottomSheetDialog.show();
        // Vibrates after show, and only when haptics are on.
        vibrate(activity);
    }

    public void showWallpapers(Activity activity) {

        // One editor is shared by all the click listeners, and each click applies its own changes.
        SharedPreferences.Editor editor = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity, R.style.AppBottomSheetDialogTheme);
        bottomSheetDialog.setContentView(R.layout.activity_wallpaper_bottomsheet);
        for (int[] wallpaper : WALLPAPERS) {
            TextView view = bottomSheetDialog.findViewById(wallpaper[0]);
            // The view's id name, such as wallpaper_sky1, is the value saved and later matched by
            // getWallpaperColors.
            String name = activity.getResources().getResourceEntryName(wallpaper[0]);
            view.setBackground(getWallpaperDrawable(activity, name,
                    ContextCompat.getColor(activity, wallpaper[1]), ContextCompat.getColor(activity, wallpaper[2])));
            // Dark wallpapers get white labels, light ones black.
            view.setTextColor(ContextCompat.getColor(activity, wallpaper[3] == 1 ? R.color.white : R.color.black));
            view.setOnClickListener(v -> {
                editor.putString("currentWallpaper", name);
                editor.putString("backgroundColor", wallpaper[3] == 1 ? "Dark" : "Light");
                editor.apply();
                bottomSheetDialog.dismiss();
                // recreate rebuilds the screen so it reads the new keys.
                activity.recreate();
            });
        }
        bottomSheetDialog.findViewById(R.id.wallpaper_custom).setOnClickListener(v -> {
            bottomSheetDialog.dismiss();
            showCustomColourDialog(activity);
        });
        setWallpaperBottomSheetTint(activity, bottomSheetDialog.findViewById(R.id.add_category_bottom_sheet_nestedScrollView), bottomSheetDialog);
        bottomSheetDialog.show();
        vibrate(activity);
    }

    private void showCustomColourDialog(Activity activity) {

        SharedPreferences prefs = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        Dialog dialog = createDialog(activity, R.layout.activity_custom_dialog_theme);
        View preview = dialog.findViewById(R.id.activity_wallpaper_custom_linearLayout);
        TextView textViewHex = dialog.findViewById(R.id.activity_wallpaper_custom_colour_hex_textView);
        SwitchCompat switchDark = dialog.findViewById(R.id.activity_wallpaper_custom_colour_dark_mode_switchCompat);
        SeekBar[] seekBars = {dialog.findViewById(R.id.activity_custom_dialog_seekBar_red),
                dialog.findViewById(R.id.activity_custom_dialog_seekBar_green), dialog.findViewById(R.id.activity_custom_dialog_seekBar_blue)};
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The colour comes from all three bars, whichever one moved.
                int color = Color.rgb(seekBars[0].getProgress(), seekBars[1].getProgress(), seekBars[2].getProgress());
                // The mask drops the alpha byte, so rgb(96, 125, 139) is shown as "#607D8B".
                textViewHex.setText(String.format("#%06X", color & 0xFFFFFF));
                preview.setBackgroundColor(color);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        // With no saved colour, the bars start at #607D8B.
        int color = Color.parseColor(prefs.getString("customThemeColourHex", "").isEmpty() ? "#607D8B" : prefs.getString("customThemeColourHex", ""));
        int[] channels = {Color.red(color), Color.green(color), Color.blue(color)};
        for (int i = 0; i < seekBars.length; i++) {
            seekBars[i].setOnSeekBarChangeListener(listener);
            // The listener is set before the progress, so a changed value updates the text and
            // preview.
            seekBars[i].setProgress(channels[i]);
        }
        // Called directly because setProgress does not call the listener when the value does not
        // change, which would leave the hex text and preview unset.
        listener.onProgressChanged(seekBars[0], channels[0], false);
        switchDark.setChecked(prefs.getString("backgroundColor", "").equals("Dark"));

        dialog.findViewById(R.id.activity_wallpaper_custom_colour_save_appCompatButton).setOnClickListener(view -> {
            // The hex text is the saved colour; "wallpaper_custom" is the name getWallpaperColors
            // checks for it.
            prefs.edit().putString("customThemeColourHex", textViewHex.getText().toString())
                    .putString("currentWallpaper", "wallpaper_custom")
                    .putString("backgroundColor", switchDark.isChecked() ? "Dark" : "Light").apply();
            dialog.dismiss();
            activity.recreate();
        });
        dialog.findViewById(R.id.activity_wallpaper_custom_colour_delete_appCompatButton).setOnClickListener(view -> {
            // With these keys gone, getWallpaperColors returns null and the tint methods leave
            // views untouched.
            prefs.edit().remove("customThemeColourHex").remove("currentWallpaper").remove("backgroundColor").apply();
            dialog.dismiss();
            activity.recreate();
        });
        dialog.show();
    }

    private Dialog createDialog(Activity activity, int layout) {

        Dialog dialog = new Dialog(activity);
        // The title feature must be removed before setContentView, or the request fails.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        return dialog;
    }

    /**
     * The chosen wallpaper's top colour, bottom colour and 1 when dark, or null when none is
     * chosen.
     */
    private int[] getWallpaperColors(Context context) {

        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        String currentWallpaper = prefs.getString("currentWallpaper", "");
        // A custom wallpaper uses one colour for both ends, giving a flat fill; a missing hex
        // falls through to the table lookup.
        if (currentWallpaper.equals("wallpaper_custom") && !prefs.getString("customThemeColourHex", "").isEmpty()) {
            int color = Color.parseColor(prefs.getString("customThemeColourHex", ""));
            return new int[]{color, color, prefs.getString("backgroundColor", "").equals("Dark") ? 1 : 0};
        }
        for (int[] wallpaper : WALLPAPERS) {
            // Matches the saved name against each view's id name; no match leaves the result null.
            if (context.getResources().getResourceEntryName(wallpaper[0]).equals(currentWallpaper)) {
                return new int[]{ContextCompat.getColor(context, wallpaper[1]), ContextCompat.getColor(context, wallpaper[2]), wallpaper[3]};
            }
        }
        return null;
    }

    private Drawable getWallpaperDrawable(Context context, String name, int topColor, int bottomColor) {

        // The dusk wallpaper is a drawable resource, so the two colours are ignored for it.
        if (name.equals("wallpaper_dusk")) {
            return ContextCompat.getDrawable(context, R.drawable.rws_wallpaper_dusk);
        }
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{topColor, bottomColor});
    }

    private Drawable getWallpaperDrawable(Context context, int[] colors) {

        // The name is read from prefs so that the dusk drawable is still chosen when only colours
        // are passed in.
        String name = context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("currentWallpaper", "");
        return getWallpaperDrawable(context, name, colors[0], colors[1]);
    }

    public void setWallpaperWithNavigationBarTint(Activity activity, View view) {

        int[] colors = getWallpaperColors(activity);
        if (colors != null) {
            view.setBackground(getWallpaperDrawable(activity, colors));
            // The navigation bar takes the bottom colour so it meets the end of the gradient.
            activity.getWindow().setNavigationBarColor(colors[1]);
        }
    }

    public void setWallpaperWithStatusBarTint(Context context, View view, Dialog dialog) {

        int[] colors = getWallpaperColors(context);
        if (colors != null) {
            // Without a dialog, context must be an Activity so its window can be used.
            Window window = dialog != null ? dialog.getWindow() : ((Activity) context).getWindow();
            // The status bar, and a CardView given here, take the top colour.
            window.setStatusBarColor(colors[0]);
            if (view instanceof CardView) {
                ((CardView) view).setCardBackgroundColor(colors[0]);
            }
        }
    }

    /**
     * Gives the card a lighter shade of a dark wallpaper or a darker one of a light wallpaper.
     */
    public void setWallpaperViewTint(Activity activity, CardView cardView) {

        int[] colors = getWallpaperColors(activity);
        if (colors != null) {
            // Blends 20% toward white on a dark wallpaper or black on a light one: pure black
            // becomes about #333333.
            cardView.setCardBackgroundColor(ColorUtils.blendARGB(colors[0], colors[2] == 1 ? Color.WHITE : Color.BLACK, 0.2f));
        }
    }

    public void setWallpaperBottomSheetTint(Activity activity, NestedScrollView nestedScrollView, BottomSheetDialog bottomSheetDialog) {

        // A BottomSheetDialog is a Dialog, so the dialog path applies unchanged.
        setWallpaperDialogTint(activity, nestedScrollView, bottomSheetDialog);
    }

    public void setWallpaperDialogTint(Context context, View view, Dialog dialog) {

        int[] colors = getWallpaperColors(context);
        if (colors != null) {
            // Only the view's background changes; the system bars are left as they are.
            view.setBackground(getWallpaperDrawable(context, colors));
        }
    }
}
