/*
 * Shell of Google Analytics for Firebase's measurement service object (R8 name zzfs) as the first
 * commit reaches it: zzay() is its logger, whose zzk()/zzj() levels write a message to logcat.
 * No measurement service is part of this build.
 */
package com.google.android.gms.measurement.internal;

public class zzfs {
    public Logger zzay() {
        return new Logger();
    }

    public static final class Logger {
        public Level zzj() {
            return new Level(android.util.Log.WARN);
        }

        public Level zzk() {
            return new Level(android.util.Log.INFO);
        }
    }

    public static final class Level {
        private final int priority;

        Level(int priority) {
            this.priority = priority;
        }

        public void zza(String message) {
            android.util.Log.println(priority, "FA", message);
        }
    }
}
