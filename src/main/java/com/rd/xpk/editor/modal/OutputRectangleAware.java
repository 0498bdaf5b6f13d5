package com.rd.xpk.editor.modal;

import com.rd.xpk.editor.EnhanceVideoEditor;

/**
 * A media object that lays itself out in the editor's output frame.
 */
public interface OutputRectangleAware {
    void applyOutputRectangle(int width, int height, EnhanceVideoEditor editor);
}
