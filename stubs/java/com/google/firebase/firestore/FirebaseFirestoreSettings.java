// Stand-in for Firebase Cloud Firestore's settings: the in-memory store keeps them and needs none.
package com.google.firebase.firestore;

public class FirebaseFirestoreSettings {
    final boolean persistenceEnabled;
    final boolean timestampsInSnapshotsEnabled;

    private FirebaseFirestoreSettings(Builder builder) {
        persistenceEnabled = builder.persistenceEnabled;
        timestampsInSnapshotsEnabled = builder.timestampsInSnapshotsEnabled;
    }

    public static class Builder {
        private boolean persistenceEnabled = true;
        private boolean timestampsInSnapshotsEnabled;

        public Builder setPersistenceEnabled(boolean enabled) {
            persistenceEnabled = enabled;
            return this;
        }

        public Builder setTimestampsInSnapshotsEnabled(boolean enabled) {
            timestampsInSnapshotsEnabled = enabled;
            return this;
        }

        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings(this);
        }
    }
}
