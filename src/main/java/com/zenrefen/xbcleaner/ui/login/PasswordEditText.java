/*
 * A password field with an eye icon: tapping the eye switches between masked and plain text, and
 * getPassword reads what was typed.
 */
package com.zenrefen.xbcleaner.ui.login;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenrefen.xbcleaner.R;

public class PasswordEditText extends FrameLayout {

    public EditText passwordField;
    /**
     * Starts true, so the field stays masked until the eye is tapped.
     */
    public boolean passwordHidden = true;

    public PasswordEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.layout_password_edit_text, this, true);
        this.passwordField = findViewById(R.id.edit_password);
        ImageView eyeImageView = findViewById(R.id.image_eye);
        eyeImageView.setOnClickListener(v -> {
            passwordHidden = !passwordHidden;
            // Swaps between the password and plain transformation methods, then moves the
            // selection to the end so the cursor stays after the text; the icon's selected state
            // marks visible text.
            passwordField.setTransformationMethod(passwordHidden
                    ? PasswordTransformationMethod.getInstance() : HideReturnsTransformationMethod.getInstance());
            passwordField.setSelection(passwordField.length());
            eyeImageView.setSelected(!passwordHidden);
        });
    }

    public String getPassword() {
        // An empty field gives an empty string.
        return passwordField.getText().toString();
    }
}
