/*
 * Provides a password input made of an inflated layout with an eye icon that switches the text
 * between masked and plain. Each tap flips passwordHidden, swaps the transformation method and
 * keeps the icon's selected state in step.
 */
package com.zenrefen.xbcleaner.ui.activities.login;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.ImageView;

import com.zenrefen.xbcleaner.R;

public class PasswordEditText extends FrameLayout {
    public boolean passwordHidden = true;
    public EditText passwordField;

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_password_edit_text, this, true);

        passwordField = findViewById(R.id.edit_password);
        ImageView toggleButton = findViewById(R.id.image_eye);

        toggleButton.setOnClickListener(v -> {
            passwordHidden = !passwordHidden;
            passwordField.setTransformationMethod(passwordHidden
                    ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance());
            // Moves the cursor to the end after the transformation changes, so typing continues
            // after the existing text.
            passwordField.setSelection(passwordField.length());
            // Selected means the password is visible, which lets the icon's drawable states show
            // the current mode.
            toggleButton.setSelected(!passwordHidden);
        });
    }

    /**
     * Returns the raw text as typed, whether or not it is masked on screen.
     */
    public String getPassword() {
        return passwordField.getText().toString();
    }
}
