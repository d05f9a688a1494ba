/*
 * Builds the upgrade screen in code rather than from a layout. The button's handler calls the
 * purchase for product "booksafe_upgrade" on the UI thread and acts on its boolean result. On
 * success it sets the static MainActivity.isUsingFree and closes; on failure the screen stays open
 * for another try.
 */
package com.altetec.booksafe;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import billing.BillingStandIn;

/**
 * Offers the upgrade that lifts the free version's limits. Only a paid purchase sets
 * MainActivity.isUsingFree to false.
 */
public class InAppPurchaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        // Padding and layout sizes are in pixels.
        linearLayout.setPadding(50, 50, 50, 50);

        TextView textView = new TextView(this);
        // The quoted limits are only display text; this class checks and enforces neither of them.
        textView.setText(Tools.fromHtml("<b>Upgrade</b><br><small>Remove the limits of 10 categories and 25 bookmarks per category.</small>"));
        textView.setGravity(Gravity.CENTER);
        linearLayout.addView(textView);

        Button buttonUpgrade = new Button(this);
        buttonUpgrade.setText("Upgrade");
        buttonUpgrade.setOnClickListener(view -> {

            // On true the flag changes for the running process; this activity writes nothing to
            // preferences.
            if (BillingStandIn.purchase("booksafe_upgrade")) {

                MainActivity.isUsingFree = false;
                Toast.makeText(this, "Thank you, the limits are lifted", Toast.LENGTH_SHORT).show();
                // finish returns to the screen that opened the upgrade.
                finish();

            } else {

                Toast.makeText(this, "Purchase not completed, the limits stay", Toast.LENGTH_SHORT).show();

            }
        });
        linearLayout.addView(buttonUpgrade);

        setContentView(linearLayout);
    }
}
