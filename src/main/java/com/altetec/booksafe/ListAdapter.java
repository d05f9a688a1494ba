/*
 * Binds bookmark items to RecyclerView rows and forwards taps and long presses to listeners by
 * adapter position. Each row shows a bold title and an optional small link line, styled by
 * Category's color, dark mode and text alignment preference. filter changes the list in place: on
 * first use it copies the full contents into mBackupList, refills the list with the items whose
 * titles match, and restores the copy when the query is empty. Listeners must be set before rows
 * are created, because each holder keeps the listeners passed to it at construction.
 */
package com.altetec.booksafe;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ExampleViewHolder> {

    /**
     * The caller's list, kept by reference; rows show whatever it holds when they are bound.
     */
    private final ArrayList<ListAdapterItem> mBookmarkList;
    /**
     * This is the same list object as mBookmarkList, so getItemCount and onBindViewHolder stay
     * consistent. Callers of filter must pass this list for the view to change.
     */
    private final ArrayList<ListAdapterItem> filteredList;
    private OnItemClickListener mListener;
    private OnItemLongClickListener mLongClickListener;
    /**
     * Null until the first filter; holds the full list while a query is active and is emptied when
     * the query is cleared.
     */
    ArrayList<ListAdapterItem> mBackupList;

    public interface OnItemClickListener {

        void onItemClick(int position);
    }

    public interface OnItemLongClickListener {

        void onItemLongClick(int position);
    }

    /**
     * Affects only holders created afterwards, because onCreateViewHolder passes the listener
     * current at that time.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {

        mListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {

        mLongClickListener = listener;
    }

    public ListAdapter(ArrayList<ListAdapterItem> list) {

        mBookmarkList = list;
        filteredList = mBookmarkList;
    }

    public static class ExampleViewHolder extends RecyclerView.ViewHolder {

        public TextView textViewTitle;
        public RelativeLayout mViewLayoutParent;
        public RelativeLayout mTitleTextViewParent;
        public Tools tools = new Tools();

        public ExampleViewHolder(View itemView, final OnItemClickListener listener, final OnItemLongClickListener longClickListener) {

            super(itemView);

            textViewTitle = itemView.findViewById(R.id.titleTextView);
            mViewLayoutParent = itemView.findViewById(R.id.view_layout_parent);
            mTitleTextViewParent = itemView.findViewById(R.id.titleTextViewParentRelativeLayout);

            itemView.setOnClickListener(view -> {

                if (listener != null) {

                    int position = getAdapterPosition();

                    // NO_POSITION occurs while the row is being removed or the list is changing,
                    // so the click is dropped rather than reported with a stale index.
                    if (position != RecyclerView.NO_POSITION) {

                        listener.onItemClick(position);
                    }
                }
            });
            itemView.setOnLongClickListener(view -> {

                if (longClickListener != null) {

                    int position = getAdapterPosition();

                    if (position != RecyclerView.NO_POSITION) {

                        longClickListener.onItemLongClick(position);
                    }
                }
                // Returning true consumes the long press, so the tap listener does not also fire.
                return true;
            });
        }
    }

    @NonNull
    @Override
    public ExampleViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recyclerview_view_layout, viewGroup, false);

        return new ExampleViewHolder(v, mListener, mLongClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ExampleViewHolder viewHolder, int i) {

        ListAdapterItem currentItem = mBookmarkList.get(i);

        LinearLayout.LayoutParams layoutParamsTitleTextViewParent = (LinearLayout.LayoutParams) viewHolder.mTitleTextViewParent.getLayoutParams();

        Context c = viewHolder.textViewTitle.getContext();

        viewHolder.tools.getItemColor((View) viewHolder.textViewTitle.getParent(), Category.currentCategoryColor);

        if (Category.isDarkMode) {

            viewHolder.textViewTitle.setTextColor(ContextCompat.getColor(c, R.color.white));
        } else {

            viewHolder.textViewTitle.setTextColor(ContextCompat.getColor(c, R.color.black));
        }

        // List Text Alignment
        if (Category.prefs.getString("bookmarkListTextAlignment", "").equalsIgnoreCase("center")) {

            viewHolder.textViewTitle.setGravity(Gravity.CENTER);
        } else if (Category.prefs.getString("bookmarkListTextAlignment", "").equalsIgnoreCase("right")) {

            viewHolder.textViewTitle.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        } else {

            viewHolder.textViewTitle.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        }

        String linkHtml = "";

        // The link line appears only when neither the item's link nor
        // Category.universalExtensionsString contains "&hideBookmarkLinkBS=true".
        if (!currentItem.getLink().contains("&hideBookmarkLinkBS=true")) {

            if (!Category.universalExtensionsString.contains("&hideBookmarkLinkBS=true")) {

                linkHtml = "<br><small>" + viewHolder.tools.replaceExtensions(currentItem.getLink()) + "</small>";
            }
        }
        // Strips a " (#...)" suffix for display, so "Docs (#2)" shows as "Docs"; the greedy .*
        // runs to the last ")".
        String text = currentItem.getTitle().replaceAll(" \\(#.*\\)", "");

        viewHolder.textViewTitle.setText(Tools.fromHtml("<b>" + text + "</b>" + linkHtml));

        // Dim bookmarks whose link carries the markBookmarkOpenedBS=false flag
        if (currentItem.getLink().contains("&markBookmarkOpenedBS=false")) {

            // The else branch resets alpha to 1, because a recycled holder may still be dimmed
            // from an earlier item.
            viewHolder.mViewLayoutParent.setAlpha(0.5F);
        } else {

            viewHolder.mViewLayoutParent.setAlpha(1.0F);
        }
        // Animate the things
        Animation fadeInAnimation = AnimationUtils.loadAnimation(c, R.anim.fade_in);
        // Runs on every bind, so rows fade in again after each notifyDataSetChanged.
        viewHolder.mViewLayoutParent.startAnimation(fadeInAnimation);
    }

    @Override
    public int getItemCount() {

        // Counts filteredList, which is the same object that onBindViewHolder reads through
        // mBookmarkList.
        return filteredList.size();
    }

    // Filter the bookmarks that are displayed in the list on query
    public void filter(final String text, ArrayList<ListAdapterItem> filteredList, ArrayList<ListAdapterItem> itemsList) {

        String query = text.toLowerCase();

        // Backup current list
        if (mBackupList == null) {

            mBackupList = new ArrayList<>(filteredList);
        }

        // Takes a new copy after a cleared query emptied the backup; e.g. [A,B,C] with query "a"
        // copies all three, "" restores them and empties the copy, and the next query copies the
        // current list again.
        if (mBackupList.isEmpty()) {

            mBackupList.addAll(filteredList);
        }

        filteredList.clear();

        if (query.isEmpty()) {

            // Get the original list back
            filteredList.addAll(mBackupList);

            // Emptying the backup makes the next query take a new copy, so items changed while no
            // query was active are included.
            mBackupList.clear();

            // Sort the restored list alphabetically if enabled
            if (Category.prefs.getBoolean("isSortingAlphabetically", false)) {

                // Sorting applies only when the list is restored, not to filtered results.
                Collections.sort(filteredList, (item1, item2) -> item1.getTitle().compareToIgnoreCase(item2.getTitle()));
            }

        } else {

            // Matches against the full copy, not the current results, so typing "ab" after "a" and
            // deleting back to "a" both search everything.
            for (ListAdapterItem item : mBackupList) {

                if (item.getTitle().toLowerCase().contains(query) || item.getTitle().toLowerCase().contains(query)) {

                    filteredList.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }
}
