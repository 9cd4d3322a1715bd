/* Stands in for com.dropbox.core.v2.users.FullAccount: the signed-in Dropbox account. */
package users;

public class Account {
    public final String accountId;
    public final String email;
    public final Name name;
    public final String profilePhotoUrl;

    public Account(String accountId, String email, Name name, String profilePhotoUrl) {
        this.accountId = accountId;
        this.email = email;
        this.name = name;
        this.profilePhotoUrl = profilePhotoUrl;
    }

    public String getAccountId() { return accountId; }
    public String getEmail() { return email; }
    public Name getName() { return name; }
    public String getProfilePhotoUrl() { return profilePhotoUrl; }

    /**
     * Dropbox's Name also holds given name, surname, familiar and abbreviated names; this stub
     * keeps only the display name.
     */
    public static class Name {
        public final String displayName;

        public Name(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() { return displayName; }
    }
}
