// Stands in for com.google.firebase.auth.FirebaseAuth (Firebase sign-in): signs in on the device
// with no server; any non-empty e-mail and password is accepted.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    // The uid is derived from the e-mail, so the same e-mail signs in as the same user again.
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            return new Task<>(null, new IllegalArgumentException("E-mail and password must not be empty"));
        }
        String uid = UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        currentUser = new FirebaseUser(uid, email);
        return new Task<>(new AuthResult(currentUser), null);
    }

    public void signOut() {
        currentUser = null;
    }
}
