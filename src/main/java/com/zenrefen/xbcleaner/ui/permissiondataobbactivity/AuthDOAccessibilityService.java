package com.zenrefen.xbcleaner.ui.permissiondataobbactivity;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

public class AuthDOAccessibilityService extends AccessibilityService {

    public static boolean autoAuthEnabled = false;

    @Override
    public final void onAccessibilityEvent(AccessibilityEvent event) {
        if (event == null) return;
        CharSequence packageName = event.getPackageName(); // 可以确定是哪个app窗口发生了变化
        if (packageName == null || !packageName.toString().endsWith(".documentsui")) return;

        // 找到按钮并点击
        AccessibilityNodeInfo rootNode = getRootInActiveWindow();
        if (null != rootNode && autoAuthEnabled) {
            clickAllowButtons(rootNode);
        }
    }

    @Override
    public final void onInterrupt() {
    }

    public static void clickAllowButtons(AccessibilityNodeInfo rootNode) {
        if (rootNode.getChildCount() == 0) {
            if (rootNode.getClassName().equals("android.widget.Button") && rootNode.getText() != null) {
                String nodeContent = rootNode.getText().toString();
                // 点击除“取消”以外的按钮
                if (rootNode.isClickable() && (nodeContent.equals("ALLOW") || nodeContent.equals("允许")
                        || !nodeContent.equals("取消") && !nodeContent.equals("CANCEL"))) {
                    rootNode.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                }
            }
        } else {
            for (int i = 0; i < rootNode.getChildCount(); i++) {
                AccessibilityNodeInfo node = rootNode.getChild(i);
                if (null == node) continue;
                clickAllowButtons(node);
                node.recycle();
            }
        }
    }
}
