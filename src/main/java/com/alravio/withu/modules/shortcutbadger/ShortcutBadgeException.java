/*
 * Checked exception for shortcut badge failures, built from a message and optionally a cause.
 */
package com.alravio.withu.modules.shortcutbadger;

public class ShortcutBadgeException extends Exception{
    public ShortcutBadgeException(String message){
        super(message);
    }

    public ShortcutBadgeException(String message, Exception e){
        super(message, e);
    }
}
