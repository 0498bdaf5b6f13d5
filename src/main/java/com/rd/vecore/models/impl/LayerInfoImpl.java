/*
 * Holds a layer's callback in a public field, which getCallBack returns as set, null until
 * assigned.
 */
package com.rd.vecore.models.impl;

import com.rd.vecore.models.AEFragmentInfo;

public class LayerInfoImpl implements AEFragmentInfo.LayerInfo {
    public AEFragmentInfo.LayerCallBack callBack;

    public AEFragmentInfo.LayerCallBack getCallBack() {
        return callBack;
    }
}
