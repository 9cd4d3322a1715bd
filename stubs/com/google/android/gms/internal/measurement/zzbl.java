/*
 * Shell of the measurement SDK's internal operation type (R8 name zzbl) as the first commit reaches
 * it: only its name() is read. No measurement service is part of this build.
 */
package com.google.android.gms.internal.measurement;

public final class zzbl {
    private final String name;

    public zzbl(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }
}
