/*
 * Stands in for com.dropbox.core.v2.users.DbxUserUsersRequests: the current account is built from
 * the access token the client was made with (no Dropbox server here).
 */
package users;

import com.dropbox.core.DbxException;

public class UsersRequests {
    private final String accessToken;
    private final String accountId;

    public UsersRequests(String accessToken, String accountId) {
        this.accessToken = accessToken;
        this.accountId = accountId;
    }

    public Account getCurrentAccount() throws DbxException {
        if (accessToken.isEmpty()) {
            throw new DbxException("invalid_access_token");
        }
        return new Account(accountId, accountId + "@dropbox.local", new Account.Name(accountId), null);
    }
}
