package com.alvelix.widgets;

/**
 * FileDialogPreference only declares a field of this type; nothing creates one.
 */
public class DashboardLayout {
}
