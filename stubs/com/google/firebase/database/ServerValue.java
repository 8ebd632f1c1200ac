// This project's stand-in for the Firebase Realtime Database SDK (ServerValue): TIMESTAMP is a
// placeholder map that a write replaces with the current time in ms.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
