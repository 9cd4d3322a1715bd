package status;

import app.adapters.AppUtils;

/** Names of the gender values kept as plain ints (1 Male, 2 Female, 3 Other). */
public final class StatusNames {
    private StatusNames() {
    }

    public static String nameOf(int value) {
        return AppUtils.genderLabel(value);
    }
}
