// Stand-in for Firebase Cloud Firestore: a document of the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String collectionPath;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collectionPath, String id) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.id = id;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, this.collectionPath + "/" + id + "/" + collectionPath);
    }

    /** Stores a copy of the object's fields, replacing the document. */
    public Task<Void> set(Object data) {
        // Gson maps all fields; Firestore maps getters and public fields.
        firestore.put(collectionPath, id, firestore.gson.toJson(data));
        return Tasks.forResult(null);
    }
}
