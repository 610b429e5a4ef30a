// Replaces the maker's com.fw.basemodules.listener.OnResultListener: receives a base-module result.
package com.fw.basemodules.listener;

import com.fw.basemodules.entity.info.ResultInfo;

public interface OnResultListener {
    void onResult(ResultInfo result);
}
