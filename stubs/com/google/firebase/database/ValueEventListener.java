// This project's stand-in for the Firebase Realtime Database SDK (ValueEventListener): told a node's
// snapshot when added, then again after each change under the node.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
