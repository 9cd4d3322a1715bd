package com.alravio.withu.modules.shortcutbadger;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Puts the unread count on the launcher icon: through the count of the notification (read by
 * launchers on Android 8+ and by MIUI), or through the launchers' badge broadcast.
 */
public final class ShortcutBadger {

    public static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";
    public static final String EXTRA_BADGE_COUNT = "badge_count";
    public static final String EXTRA_BADGE_PACKAGE = "badge_count_package_name";
    public static final String EXTRA_BADGE_CLASS = "badge_count_class_name";

    private ShortcutBadger() {
    }

    /** Sets the badge count carried by a notification before it is posted. */
    public static void applyNotification(Notification notification, int badgeCount) {
        notification.number = badgeCount;
        if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            try {
                Field field = notification.getClass().getDeclaredField("extraNotification");
                Object extraNotification = field.get(notification);
                Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
                method.invoke(extraNotification, badgeCount);
            } catch (Exception ignored) {
                // Not MIUI's notification class: the count above is all there is.
            }
        }
    }

    /** Sends the badge broadcast for the app's launcher activity; 0 removes the badge. */
    public static void applyCountOrThrow(Context context, int badgeCount) throws ShortcutBadgeException {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launch == null ? null : launch.getComponent();
        if (component == null) {
            throw new ShortcutBadgeException("Unable to find launch intent for package " + context.getPackageName());
        }
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra(EXTRA_BADGE_COUNT, Math.max(0, badgeCount));
        intent.putExtra(EXTRA_BADGE_PACKAGE, component.getPackageName());
        intent.putExtra(EXTRA_BADGE_CLASS, component.getClassName());
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        if (receivers == null || receivers.isEmpty()) {
            throw new ShortcutBadgeException("No launcher receives " + ACTION_BADGE_COUNT_UPDATE);
        }
        try {
            for (ResolveInfo receiver : receivers) {
                Intent explicit = new Intent(intent);
                explicit.setPackage(receiver.activityInfo.packageName);
                context.sendBroadcast(explicit);
            }
        } catch (Exception e) {
            throw new ShortcutBadgeException("Unable to execute badge", e);
        }
    }

    /** Same as applyCountOrThrow, telling with the result whether a launcher was reached. */
    public static boolean applyCount(Context context, int badgeCount) {
        try {
            applyCountOrThrow(context, badgeCount);
            return true;
        } catch (ShortcutBadgeException e) {
            return false;
        }
    }

    public static boolean removeCount(Context context) {
        return applyCount(context, 0);
    }

}
