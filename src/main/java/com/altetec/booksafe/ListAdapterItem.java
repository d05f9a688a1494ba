package com.altetec.booksafe;

/**
 * A mutable bookmark row. The adapter keeps these references, so the change methods take effect on
 * the next bind, but only once the adapter is notified.
 */
public class ListAdapterItem {

    private String mLine1; // TITLE
    private String mLink1; // LINK IN THE FIRST LINE SMALL TEXTVIEW
    private String mFullString1;

    public ListAdapterItem(String text1, String link1, String fullString1) {

        mLine1 = text1;
        mLink1 = link1;
        mFullString1 = fullString1;
    }

    public void changeText1(String text) {

        mLine1 = text;
    }

    public void changeLink1(String link) {

        mLink1 = link;
    }

    public void changeFullString1(String text1) {

        mFullString1 = text1;
    }

    public String getLine1() {

        return mLine1;
    }

    public String getLink1() {

        return mLink1;
    }

    public String getFullString1() {

        return mFullString1;
    }
}
