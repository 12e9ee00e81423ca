package com.tooltip;

/** Part of the Tooltip stand-in (see Tooltip): told when the tooltip closes. */
public interface OnDismissListener {
    void onDismiss();
}
