/*
 * Builds a themed dialog from the dialog_feature_tip layout and hands its title, message, content
 * area and confirm views to callers, who fill them and attach listeners themselves.
 */
package com.zenrefen.xbcleaner.ui.classifyfilelist;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.zenrefen.xbcleaner.R;

/** A tip: title, message, a place for a sample view, and a confirm text. */
public class FeatureTipDialog extends Dialog {
    public final View titleView;
    public final View messageView;
    public final View contentLayout;
    public final View confirmView;

    public FeatureTipDialog(Context context, int themeResId) {
        super(context, themeResId);
        // The layout must be set before the lookups below, because findViewById searches only the
        // dialog's inflated content.
        setContentView(R.layout.dialog_feature_tip);
        titleView = findViewById(R.id.text_title);
        messageView = findViewById(R.id.text_message);
        contentLayout = findViewById(R.id.layout_content);
        confirmView = findViewById(R.id.text_confirm);
    }
}
