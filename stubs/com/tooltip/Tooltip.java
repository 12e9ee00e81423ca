package com.tooltip;

import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Stand-in for the ViHtarb Tooltip library (com.github.ViHtarb:tooltip), which the package registry
 * does not serve: only the members the later home tab calls. It shows the text in a PopupWindow
 * below its anchor, with the colours, corner, padding, text size and width the builder was given.
 */
public final class Tooltip {
    private final PopupWindow popup;
    private final View anchor;

    private Tooltip(Builder b) {
        anchor = b.anchor;
        TextView text = new TextView(anchor.getContext());
        text.setText(b.text);
        if (b.textColor != null) text.setTextColor(b.textColor);
        if (b.textSize > 0) text.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, b.textSize);
        if (b.maxWidth > 0) text.setMaxWidth(b.maxWidth);
        text.setPadding(b.padding, b.padding, b.padding, b.padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(b.backgroundColor);
        background.setCornerRadius(b.cornerRadius);
        text.setBackground(background);
        popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);
        if (b.onDismissListener != null) popup.setOnDismissListener(b.onDismissListener::onDismiss);
    }

    /** Shows the text below the anchor once the anchor is laid out. */
    public void show() {
        anchor.post(() -> {
            if (anchor.getWindowToken() != null && !popup.isShowing()) {
                // Always below the anchor at its start edge with no offset; the library places the
                // tooltip by the builder's gravity.
                popup.showAsDropDown(anchor, 0, 0, Gravity.START);
            }
        });
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void dismiss() {
        popup.dismiss();
    }

    public static final class Builder {
        private final View anchor;
        private CharSequence text;
        private ColorStateList textColor;
        private int backgroundColor;
        private float cornerRadius, arrowHeight, arrowWidth, textSize;
        private int padding, maxWidth;
        private OnDismissListener onDismissListener;

        public Builder(View anchor) {
            this.anchor = anchor;
        }

        public Builder setText(CharSequence text) { this.text = text; return this; }
        public Builder setTextColor(ColorStateList color) { this.textColor = color; return this; }
        public Builder setBackgroundColor(int color) { this.backgroundColor = color; return this; }
        public Builder setCornerRadius(float radius) { this.cornerRadius = radius; return this; }
        /** The arrow is not drawn by this stand-in; its sizes are kept as given. */
        public Builder setArrowHeight(float height) { this.arrowHeight = height; return this; }
        public Builder setArrowWidth(float width) { this.arrowWidth = width; return this; }
        public Builder setPadding(int padding) { this.padding = padding; return this; }
        public Builder setTextSize(float px) { this.textSize = px; return this; }
        public Builder setMaxWidth(int width) { this.maxWidth = width; return this; }
        public Builder setOnDismissListener(OnDismissListener listener) { this.onDismissListener = listener; return this; }

        public Tooltip build() {
            return new Tooltip(this);
        }
    }
}
