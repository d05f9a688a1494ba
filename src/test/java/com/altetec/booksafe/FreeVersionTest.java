/*
 * Checks the free-version limits. With MainActivity.isUsingFree set, a full category list and a
 * full category both send the add button to InAppPurchaseActivity, and an Upgrade tap that does
 * not complete the purchase leaves the limits in place.
 */
package com.altetec.booksafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

public class FreeVersionTest extends AppTest {

    @Test
    public void job31_limitsOpenThePurchaseWhichAnswersUnpaid() {
        // The flag is static, so it stays set for every screen opened later in this test.
        MainActivity.isUsingFree = true;
        StringBuilder categories = new StringBuilder();
        // Nine categories, each with its own (#i) id, are enough for the add button to refuse
        // another one.
        for (int i = 0; i < 9; i++) {
            categories.append("&categoryTitleBS=C").append(i).append(" (#").append(i).append(")&categoryEndBS!");
        }
        seed(categories.toString());
        MainActivity activity = main();
        click(activity.imageViewAddCategory);
        assertEquals("Maximum categories created", toast());
        Intent purchase = started(activity);
        assertEquals(InAppPurchaseActivity.class.getName(), purchase.getComponent().getClassName());

        InAppPurchaseActivity shop = launch(InAppPurchaseActivity.class, purchase).get();
        click(withText(shop.getWindow().getDecorView(), "Upgrade"));
        assertEquals("Purchase not completed, the limits stay", toast());
        assertTrue(MainActivity.isUsingFree);
        // A failed purchase must not close the shop screen.
        assertFalse(shop.isFinishing());

        StringBuilder bookmarks = new StringBuilder("&categoryTitleBS=Full (#1)");
        // Twenty-four bookmarks fill the single category, so its own add button hits the bookmark
        // limit.
        for (int i = 0; i < 24; i++) {
            bookmarks.append("&categoryItemTitleBS=B").append(i).append(" (#").append(i).append(")&categoryItemLinkBS=https://b.org&categoryItemEndBS!");
        }
        seed(bookmarks + "&categoryEndBS!");
        Category category = open(main(), "Full");
        click(category.imageViewAddCategory);
        assertEquals(InAppPurchaseActivity.class.getName(), started(category).getComponent().getClassName());
    }
}
