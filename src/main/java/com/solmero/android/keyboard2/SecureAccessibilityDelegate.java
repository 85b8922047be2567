/*
 * Accessibility delegate that swallows accessibility output for the views it is attached to.
 * Events are neither sent nor populated, node info is left unfilled, actions report success
 * without running, and no node provider is given.
 */
package com.solmero.android.keyboard2;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

public class SecureAccessibilityDelegate extends View.AccessibilityDelegate {
    public void sendAccessibilityEvent(View host, int eventType) {
    }

    /**
     * Returning true without calling super reports the action as handled while the view never
     * performs it.
     */
    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        return true;
    }

    public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        return true;
    }

    public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
    }

    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
    }

    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
    }

    /**
     * Returning false stops a child's event from propagating up through this host.
     */
    public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
        return false;
    }

    public AccessibilityNodeProvider getAccessibilityNodeProvider(View host) {
        return null;
    }
}
