/*
 * Holds one bookmark's title, link and full string; the change methods edit an entry in place, so
 * every list holding that object sees the new values.
 */
package com.altetec.booksafe;

public class ListAdapterItem {

    private String mTitle;
    private String mLink; // shown in small text under the title
    private String mFullString;

    public ListAdapterItem(String title, String link, String fullString) {

        mTitle = title;
        mLink = link;
        mFullString = fullString;
    }

    public void changeTitle(String title) {

        mTitle = title;
    }

    public void changeLink(String link) {

        mLink = link;
    }

    public void changeFullString(String fullString) {

        mFullString = fullString;
    }

    public String getTitle() {

        return mTitle;
    }

    public String getLink() {

        return mLink;
    }

    public String getFullString() {

        return mFullString;
    }
}
