// Stands in for com.google.firebase.auth.FirebaseAuth (firebase-auth): a plain sign-in service
// kept in this process. Accounts (email/password, or an identity provider's id token) live here
// for the running application; emails (password reset, verification) are recorded, not sent.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static FirebaseAuth instance;
    private static Object owner;

    /** Accounts by uid. */
    final Map<String, Account> accounts = new LinkedHashMap<>();
    private final List<String> sentEmails = new ArrayList<>();
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile FirebaseUser currentUser;

    /**
     * Returns a new, empty service whenever the running application changes, and never throws,
     * whereas the library ties the instance to the default FirebaseApp and throws
     * IllegalStateException when that app is not initialized.
     */
    public static synchronized FirebaseAuth getInstance() {
        Object app = FirebaseApp.currentApplication();
        if (instance == null || owner != app) {
            instance = new FirebaseAuth();
            owner = app;
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        setCurrentUser(null);
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        main.post(() -> {
            if (listeners.contains(listener)) {
                listener.onAuthStateChanged(this);
            }
        });
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Each Task this class returns is already complete when the method returns, while the
     * library's tasks complete later, after a server round trip.
     */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        synchronized (this) {
            try {
                String key = checkEmail(email);
                checkPassword(password);
                if (byEmail(key) != null) {
                    throw new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                            "The email address is already in use by another account.");
                }
                Account account = new Account(key);
                account.passwordHash = hash(password);
                account.providers.add("password");
                accounts.put(account.uid, account);
                return signedIn(account);
            } catch (FirebaseAuthException e) {
                return Tasks.forException(e);
            }
        }
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        synchronized (this) {
            try {
                return signedIn(checkPasswordAccount(email, password));
            } catch (FirebaseAuthException e) {
                return Tasks.forException(e);
            }
        }
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        synchronized (this) {
            try {
                if (credential instanceof AuthCredential.Email) {
                    AuthCredential.Email c = (AuthCredential.Email) credential;
                    return signedIn(checkPasswordAccount(c.email, c.password));
                }
                return signedIn(providerAccount((AuthCredential.IdToken) credential));
            } catch (FirebaseAuthException e) {
                return Tasks.forException(e);
            }
        }
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        synchronized (this) {
            try {
                Account account = byEmail(checkEmail(email));
                if (account == null) {
                    throw new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                            "There is no user record corresponding to this identifier.");
                }
                sentEmails.add("password_reset:" + account.email);
                return Tasks.forResult(null);
            } catch (FirebaseAuthException e) {
                return Tasks.forException(e);
            }
        }
    }

    /** What would have been mailed, as "kind:address", oldest first (nothing is sent here). */
    public synchronized List<String> getSentEmails() {
        return new ArrayList<>(sentEmails);
    }

    synchronized void recordEmail(String kind, String address) {
        sentEmails.add(kind + ":" + address);
    }

    // ---- accounts

    static final class Account {
        final String uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
        String email;
        String passwordHash;
        final List<String> providers = new ArrayList<>();
        /** "provider:subject" of the id tokens that sign in to this account. */
        final List<String> subjects = new ArrayList<>();

        Account(String email) {
            this.email = email;
        }
    }

    Account byEmail(String email) {
        if (email == null) {
            return null;
        }
        for (Account account : accounts.values()) {
            if (email.equals(account.email)) {
                return account;
            }
        }
        return null;
    }

    Account checkPasswordAccount(String email, String password) throws FirebaseAuthException {
        Account account = byEmail(checkEmail(email));
        if (account == null) {
            throw new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier. The user may have been deleted.");
        }
        // The password is checked against a digest stored in this process, where the library sends
        // it to the server to check.
        if (account.passwordHash == null || !account.passwordHash.equals(hash(password))) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD",
                    "The password is invalid or the user does not have a password.");
        }
        return account;
    }

    /**
     * The id token names the identity: a JWT's "sub" and "email" claims, or else the token itself
     * (an email address when it looks like one). An account with the same email takes the provider.
     */
    private Account providerAccount(AuthCredential.IdToken credential) throws FirebaseAuthException {
        if (credential.idToken == null || credential.idToken.isEmpty()) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL",
                    "The supplied auth credential is malformed or has expired.");
        }
        String subject = credential.idToken;
        String email = EMAIL.matcher(subject).matches() ? subject : null;
        String[] parts = subject.split("\\.");
        // The claims are decoded without checking the token's signature, audience or expiry, which
        // the library's backend verifies before it signs anyone in.
        if (parts.length == 3) {
            try {
                JSONObject claims = new JSONObject(new String(Base64.decode(parts[1],
                        Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), StandardCharsets.UTF_8));
                subject = claims.optString("sub", subject);
                email = claims.has("email") ? claims.getString("email") : email;
            } catch (Exception notJwt) {
                // an opaque token: the token itself is the subject
            }
        }
        String key = credential.provider + ":" + subject;
        for (Account account : accounts.values()) {
            if (account.subjects.contains(key)) {
                return account;
            }
        }
        Account account = byEmail(email == null ? null : email.trim().toLowerCase(Locale.ROOT));
        if (account == null) {
            account = new Account(email == null ? null : email.trim().toLowerCase(Locale.ROOT));
            accounts.put(account.uid, account);
        }
        account.subjects.add(key);
        if (!account.providers.contains(credential.provider)) {
            account.providers.add(credential.provider);
        }
        return account;
    }

    private Task<AuthResult> signedIn(Account account) {
        FirebaseUser user = new FirebaseUser(this, account.uid);
        setCurrentUser(user);
        return Tasks.<AuthResult>forResult(() -> user);
    }

    void setCurrentUser(FirebaseUser user) {
        FirebaseUser before = currentUser;
        currentUser = user;
        if (before != user && (before == null || user == null || !before.getUid().equals(user.getUid()))) {
            main.post(() -> {
                for (AuthStateListener listener : listeners) {
                    listener.onAuthStateChanged(this);
                }
            });
        }
    }

    static String checkEmail(String email) throws FirebaseAuthException {
        if (email == null || !EMAIL.matcher(email.trim()).matches()) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL",
                    "The email address is badly formatted.");
        }
        return email.trim().toLowerCase(Locale.ROOT);
    }

    static void checkPassword(String password) throws FirebaseAuthException {
        if (password == null || password.length() < 6) {
            throw new FirebaseAuthInvalidCredentialsException("ERROR_WEAK_PASSWORD",
                    "The given password is invalid. [ Password should be at least 6 characters ]");
        }
    }

    static String hash(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
