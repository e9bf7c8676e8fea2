/*
 * Callback interface that a prompt dialog calls once, when the user accepts it, passing what was
 * entered.
 */
package com.jalriren.helpers;

/**
 * Called when the user accepts a PromptInputDiag; input is the typed text, or null for a notice or
 * a confirmation.
 */
public interface PromptInputListener {
    void onOk(String input);
}
