// Replaces the maker's com.fw.basemodules.listener.LaunchListener: asked to open the app's settings.
package com.fw.basemodules.listener;

public interface LaunchListener {
    void onLaunch();
}
