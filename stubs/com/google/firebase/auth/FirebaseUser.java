// Stands in for com.google.firebase.auth.FirebaseUser (firebase-auth): the signed-in account of
// the FirebaseAuth stand-in of stubs/, read live from that account.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUser implements UserInfo {

    private final FirebaseAuth auth;
    private final String uid;

    FirebaseUser(FirebaseAuth auth, String uid) {
        this.auth = auth;
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        synchronized (auth) {
            FirebaseAuth.Account account = auth.accounts.get(uid);
            return account == null ? null : account.email;
        }
    }

    @Override
    public String getProviderId() {
        return "firebase";
    }

    /** "firebase" first, then each provider linked to the account ("password", "google.com" ...). */
    public List<? extends UserInfo> getProviderData() {
        List<UserInfo> data = new ArrayList<>();
        data.add(this);
        synchronized (auth) {
            FirebaseAuth.Account account = auth.accounts.get(uid);
            if (account != null) {
                for (String provider : account.providers) {
                    data.add(() -> provider);
                }
            }
        }
        return data;
    }

    public Task<Void> reauthenticate(AuthCredential credential) {
        synchronized (auth) {
            try {
                FirebaseAuth.Account account = live();
                if (credential instanceof AuthCredential.Email) {
                    AuthCredential.Email c = (AuthCredential.Email) credential;
                    if (auth.checkPasswordAccount(c.email, c.password) != account) {
                        throw new FirebaseAuthInvalidUserException("ERROR_USER_MISMATCH",
                                "The supplied credentials do not correspond to the previously signed in user.");
                    }
                } else if (!account.providers.contains(credential.getProvider())) {
                    throw new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL",
                            "The supplied auth credential is malformed or has expired.");
                }
                return Tasks.forResult(null);
            } catch (FirebaseAuthException e) {
                return Tasks.forException(e);
            }
        }
    }

    /**
     * Unlike the real class, this stub never fails with a request for a recent sign-in; the new
     * password is checked and stored at once, and the task is already complete when returned.
     */
    public Task<Void> updatePassword(String password) {
        synchronized (auth) {
            try {
                FirebaseAuth.Account account = live();
                FirebaseAuth.checkPassword(password);
                account.passwordHash = FirebaseAuth.hash(password);
                if (!account.providers.contains("password")) {
                    account.providers.add("password");
                }
                return Tasks.forResult(null);
            } catch (FirebaseAuthException e) {
                return Tasks.forException(e);
            }
        }
    }

    public Task<Void> updateEmail(String email) {
        synchronized (auth) {
            try {
                FirebaseAuth.Account account = live();
                String key = FirebaseAuth.checkEmail(email);
                FirebaseAuth.Account other = auth.byEmail(key);
                if (other != null && other != account) {
                    throw new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                            "The email address is already in use by another account.");
                }
                account.email = key;
                return Tasks.forResult(null);
            } catch (FirebaseAuthException e) {
                return Tasks.forException(e);
            }
        }
    }

    /** No verification link can be followed here: only accounts signed in through a provider count. */
    public boolean isEmailVerified() {
        synchronized (auth) {
            FirebaseAuth.Account account = auth.accounts.get(uid);
            return account != null && !account.subjects.isEmpty();
        }
    }

    /**
     * The real class has the Firebase server send a verification email, but this stub only hands
     * the account's address to the auth object's recordEmail under "email_verification".
     */
    public Task<Void> sendEmailVerification() {
        synchronized (auth) {
            try {
                auth.recordEmail("email_verification", live().email);
                return Tasks.forResult(null);
            } catch (FirebaseAuthException e) {
                return Tasks.forException(e);
            }
        }
    }

    /**
     * The account is removed at once, with no demand for a recent sign-in as the real delete can
     * make.
     */
    public Task<Void> delete() {
        synchronized (auth) {
            try {
                live();
                auth.accounts.remove(uid);
                FirebaseUser current = auth.getCurrentUser();
                if (current != null && uid.equals(current.getUid())) {
                    auth.setCurrentUser(null);
                }
                return Tasks.forResult(null);
            } catch (FirebaseAuthException e) {
                return Tasks.forException(e);
            }
        }
    }

    private FirebaseAuth.Account live() throws FirebaseAuthException {
        FirebaseAuth.Account account = auth.accounts.get(uid);
        if (account == null) {
            throw new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier. The user may have been deleted.");
        }
        return account;
    }
}
