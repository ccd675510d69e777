// Stand-in for Firebase Cloud Firestore, which no registry here serves: a working in-memory
// document store. Documents are kept as JSON copies, grouped by their collection's path; the
// store starts with the documents of firestore-seed.json (the server's own data).
package com.google.firebase.firestore;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    final Gson gson = new Gson();
    private final Map<String, Map<String, String>> collections = new LinkedHashMap<>();

    /**
     * Unlike Firebase, the first call loads seed documents from a classpath resource, and a
     * missing or unreadable one throws IllegalStateException.
     */
    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
            instance.seed();
        }
        return instance;
    }

    private void seed() {
        try (Reader reader = new InputStreamReader(
                FirebaseFirestore.class.getResourceAsStream("/firestore-seed.json"), "UTF-8")) {
            Map<String, Map<String, JsonElement>> seed = gson.fromJson(reader,
                    new TypeToken<Map<String, Map<String, JsonElement>>>() {}.getType());
            for (Map.Entry<String, Map<String, JsonElement>> collection : seed.entrySet()) {
                for (Map.Entry<String, JsonElement> document : collection.getValue().entrySet()) {
                    put(collection.getKey(), document.getKey(), document.getValue().toString());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("firestore-seed.json cannot be read", e);
        }
    }

    /**
     * The settings are ignored in this stub; Firebase applies them to the client.
     */
    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    synchronized void put(String collectionPath, String documentId, String json) {
        Map<String, String> documents = collections.get(collectionPath);
        if (documents == null) {
            documents = new LinkedHashMap<>();
            collections.put(collectionPath, documents);
        }
        documents.put(documentId, json);
    }

    synchronized List<QueryDocumentSnapshot> documents(String collectionPath) {
        List<QueryDocumentSnapshot> snapshots = new ArrayList<>();
        Map<String, String> documents = collections.get(collectionPath);
        if (documents != null) {
            for (String json : documents.values()) {
                snapshots.add(new QueryDocumentSnapshot(this, json));
            }
        }
        return snapshots;
    }
}
