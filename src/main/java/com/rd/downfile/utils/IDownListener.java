package com.rd.downfile.utils;

/**
 * A download listener that also hears a failure for lack of network (DownLoadUtils.RESULT_NET_UNCONNECTED).
 */
public interface IDownListener extends IDownFileListener {
    void onFailed(long id, int code);
}
