// Stand-in for Firebase Cloud Messaging's RemoteMessage: used only as a type here.
package com.google.firebase.messaging;

public final class RemoteMessage {
    private RemoteMessage() {
    }
}
