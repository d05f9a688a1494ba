/*
 * Masks the PIN field's display so that every character except the newest shows as a bullet, while
 * the field's real text stays unchanged.
 */
package com.altetec.booksafe;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

public class AppLockerAsteriskTransformation extends PasswordTransformationMethod {

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new PasswordCharSequence(source);
    }

    /**
     * Masks every character with a bullet except the last one.
     */
    private static class PasswordCharSequence implements CharSequence {

        private final CharSequence mSource;

        public PasswordCharSequence(CharSequence source) {
            // Keeps a reference to the source, so length and the last character follow later
            // edits.
            mSource = source;
        }

        public char charAt(int index) {
            // For source "123", indexes 0 and 1 give '•' and index 2 gives '3', so "••3" is shown.
            return (index != mSource.length() - 1
                    ? '•'
                    : mSource.charAt(index));
        }

        public int length() {
            return mSource.length();
        }

        public CharSequence subSequence(int start, int end) {
            return mSource.subSequence(start, end);
        }
    }
}
