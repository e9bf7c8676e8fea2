/*
 * The calls ChatControl makes into the app: preference access and WebSocket send and close come
 * from the inherited interfaces, and the rest deliver messages, notifications and dispatcher
 * status to the chat views.
 */
package com.jalriren.controls;

import com.jalriren.controls.intf.PreferenceIntf;

/**
 * What ChatControl needs from the app: preferences, the WebSocket, and the chat list and
 * notifications.
 */
public interface ChatControlAdapter extends PreferenceIntf, WebSocketIntf {
    /**
     * True when chatAddObj takes the parsed message object; otherwise chatAddStr gets its text.
     */
    boolean supportChatObj();

    void chatAddStr(String str);

    void chatAddObj(Object obj);

    /**
     * Called only while isInChatView is false; person may be empty.
     */
    void chatNotify(String person, String msg);

    boolean isInChatView();

    void setDispatcherOnline(boolean status);

    /**
     * Tells the chat views that the messages or the dispatcher status changed.
     */
    void chatNotifyBroadcast();
}
