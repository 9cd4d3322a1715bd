package app.camera.settings;

/**
 * Marks the enums that hold one camera setting (facing, flash, grid, mode ...).
 */
public interface SettingValue {
}
