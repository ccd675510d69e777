// Stand-in for Firebase Cloud Firestore: one stored document, read back as a new object.
package com.google.firebase.firestore;

public class QueryDocumentSnapshot {
    private final FirebaseFirestore firestore;
    private final String id;
    private final String json;

    QueryDocumentSnapshot(FirebaseFirestore firestore, String id, String json) {
        this.firestore = firestore;
        this.id = id;
        this.json = json;
    }

    public String getId() {
        return id;
    }

    public <T> T toObject(Class<T> clazz) {
        return firestore.gson.fromJson(json, clazz);
    }
}
