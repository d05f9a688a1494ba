package com.altetec.booksafe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CSVParser {

    /**
     * Each line yields at most one item: the link is the last field that is an http(s) URL, and
     * the title comes from the other fields. Lines without a link are dropped.
     */
    public static List<ParsedItem> parseCSV(String csvText) {

        List<ParsedItem> parsedItemList = new ArrayList<>();
        Set<String> seenTitles = new HashSet<>();

        // Splitting is on "\n" only; trim() later strips a trailing "\r".
        String[] lines = csvText.split("\n");

        Pattern pattern = Pattern.compile("^(https?://\\S+)$");

        for (String line : lines) {

            String link = "";
            String prefixTitle = "";
            String theTitle = "";

            // Split on ',' and ';' outside double quotes, so a quoted title keeps them
            String[] splitLine = line.split("[,;](?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");

            for (String item : splitLine) {

                // Remove single and double quotes
                String trimmedItem = item.replace("\"", "").replace("'", "").trim();
                if (trimmedItem.isEmpty()) {

                    // An empty column is no title
                    continue;
                }
                Matcher matcher = pattern.matcher(trimmedItem);

                // If item is a link, it is the line's link
                if (matcher.matches()) {

                    link = trimmedItem;

                    // If item is not a link
                } else {

                    // If there is a title already
                    if (!theTitle.isEmpty()) {

                        // If there are already two titles (not counting the link)
                        if (!prefixTitle.isEmpty()) {

                            // Ignore third title
                            continue;
                        }

                        prefixTitle = theTitle;
                        theTitle = trimmedItem;

                        // If there is no title already
                    } else {

                        theTitle = trimmedItem;
                    }
                }
            }

            // If there is link
            if (!link.isEmpty()) {

                // If there is no title (add none) - do not ignore this line
                if (theTitle.isEmpty()) {

                    // Every link-only line gets this same placeholder title.
                    theTitle = "Empty title";
                }

                // If there is an identical title, prefix it with the optional title
                if (seenTitles.contains(theTitle)) {

                    // The prefix is joined without a separator, so a repeated "Name" under
                    // "Folder" becomes "FolderName". Without a prefix the title stays duplicated.
                    theTitle = prefixTitle + theTitle;
                }

                // Add the title to the set
                seenTitles.add(theTitle);

                parsedItemList.add(new ParsedItem(theTitle, link));
            }
        }
        return parsedItemList;
    }

    // Model class
    public static class ParsedItem {

        String title;
        String link;

        public ParsedItem(String title, String link) {

            this.title = title;
            this.link = link;
        }

        public String getTitle() {

            return title;
        }

        public String getLink() {

            return link;
        }
    }
}
