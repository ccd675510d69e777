// Stand-in for Firebase Cloud Firestore: one stored document, read back as a new object.
package com.google.firebase.firestore;

public class QueryDocumentSnapshot {
    private final FirebaseFirestore firestore;
    private final String json;

    QueryDocumentSnapshot(FirebaseFirestore firestore, String json) {
        this.firestore = firestore;
        this.json = json;
    }

    public <T> T toObject(Class<T> clazz) {
        return firestore.gson.fromJson(json, clazz);
    }
}
