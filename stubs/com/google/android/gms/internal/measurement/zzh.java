/*
 * Shell of the measurement SDK's internal argument check (R8 name zzh): zzh(name, count, args)
 * refuses an operation called with another number of arguments than it takes.
 */
package com.google.android.gms.internal.measurement;

import java.util.List;

public final class zzh {
    public static void zzh(String name, int count, List<?> args) {
        if (args.size() != count) {
            throw new IllegalArgumentException(String.format("%s operation requires %d parameters found %d",
                    name, count, args.size()));
        }
    }
}
