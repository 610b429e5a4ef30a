// Replaces the maker's com.fw.basemodules.entity.info.ResultInfo: a base-module result, passed on unread.
package com.fw.basemodules.entity.info;

public class ResultInfo {
}
