package com.rd.vecore.listener;

/**
 * Hears an export: its start, its progress (returning false cancels it) and its end with the
 * editor's result.
 */
public interface ExportListener {
    void onExportStart();

    boolean onExporting(int progress, int max);

    void onExportEnd(int result);
}
