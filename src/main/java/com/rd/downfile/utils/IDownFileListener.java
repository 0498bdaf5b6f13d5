package com.rd.downfile.utils;

/**
 * Hears a DownLoadUtils download on the main thread.
 */
public interface IDownFileListener {
    void onProgress(long id, int progress);

    void Canceled(long id);

    void Finished(long id, String path);
}
