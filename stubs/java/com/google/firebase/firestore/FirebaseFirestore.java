// Stand-in for Cloud Firestore (not served; its backend can't be reached here). Documents written
// through it are kept in memory by path, for tests to read back.
package com.google.firebase.firestore;

import java.util.LinkedHashMap;
import java.util.Map;

public final class FirebaseFirestore {
    private static FirebaseFirestore instance;
    private final Map<String, Object> documents = new LinkedHashMap<>();

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    /** The path names a document: collection/document[/collection/document...]. */
    public DocumentReference document(String path) {
        String[] segments = path.split("/", -1);
        if (segments.length % 2 != 0) {
            throw new IllegalArgumentException("Invalid document reference: " + path);
        }
        return new DocumentReference(this, path);
    }

    synchronized void write(String path, Object data) {
        documents.put(path, data);
    }

    /** For tests: the documents written so far, by path, each as the object last set. */
    public synchronized Map<String, Object> getDocuments() {
        return new LinkedHashMap<>(documents);
    }
}
