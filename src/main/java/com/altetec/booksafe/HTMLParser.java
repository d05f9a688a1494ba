package com.altetec.booksafe;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HTMLParser {

    /**
     * Each http(s) link, as in a browser's bookmarks export, yields one item titled by the link's
     * text. Text without a link is dropped.
     */
    public static List<ParsedItem> parseHTML(String sourceCode) {

        List<ParsedItem> parsedItemList = new ArrayList<>();

        Pattern pattern = Pattern.compile("<a\\s[^>]*href\\s*=\\s*[\"'](https?://[^\"']+)[\"'][^>]*>(.*?)</a>",
                Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        Matcher matcher = pattern.matcher(sourceCode);

        while (matcher.find()) {

            // Tags inside the link text are removed, so only its words make the title
            String theTitle = matcher.group(2).replaceAll("<[^>]*>", "").trim();

            // The same placeholder title as CSVParser gives a link without text
            if (theTitle.isEmpty()) {

                theTitle = "Empty title";
            }

            parsedItemList.add(new ParsedItem(theTitle, matcher.group(1).trim()));
        }
        return parsedItemList;
    }

    // Model class, the same as CSVParser's
    public static class ParsedItem extends CSVParser.ParsedItem {

        public ParsedItem(String title, String link) {

            super(title, link);
        }
    }
}
