// Replaces the maker's com.fw.basemodules.listener.GeneralListener: a marker type with no members.
package com.fw.basemodules.listener;

public interface GeneralListener {
}
