/*
 * Lets the user pick a plain-text file and, when it holds category data, stores it as the saved
 * category list. findTextFile starts the system picker through the launcher supplied by the host,
 * and the host must route the picker's result into handleActivityResult. That method reads the
 * file line by line, writes the text with newlines stripped under "categoriesBS", and recreates
 * the activity so it reloads. The context must be the host Activity, since it is cast to one for
 * the recreate.
 */
package com.altetec.booksafe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class TextFilePicker {
    private Context context;
    private ActivityResultLauncher<Intent> filePickerLauncher;

    public TextFilePicker(Context context, ActivityResultLauncher<Intent> filePickerLauncher) {
        this.context = context;
        this.filePickerLauncher = filePickerLauncher;
    }

    public void findTextFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/plain");
        this.filePickerLauncher.launch(intent);
        Toast.makeText(this.context, "Currently only supports opening .txt files", Toast.LENGTH_SHORT).show();
    }

    public void handleActivityResult(int resultCode, Intent data) {
        // A cancelled pick or a result without a URI changes nothing.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                String fileContent = readTextFile(uri);
                System.out.println("Text File Content: " + fileContent);
                // Only text containing the "&categoryTitleBS=" marker is stored; any other file
                // still triggers the recreate.
                if (fileContent.contains("&categoryTitleBS=")) {
                    MainActivity.editor.putString("categoriesBS", fileContent.replace("\n", ""));
                    MainActivity.editor.apply();
                }
                ((Activity) this.context).recreate();
            }
        }
    }

    private String readTextFile(Uri uri) {
        StringBuilder sb = new StringBuilder();
        try {
            // Each line gets a trailing newline; on an IOException the text read so far, possibly
            // empty, is returned.
            try (BufferedReader br = new BufferedReader(new InputStreamReader(this.context.getContentResolver()
                    .openInputStream(uri)))) {
                while (true) {
                    String line = br.readLine();
                    if (line == null) {
                        break;
                    }
                    sb.append(line);
                    sb.append("\n");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
