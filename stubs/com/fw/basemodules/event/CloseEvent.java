// Replaces the maker's com.fw.basemodules.event.CloseEvent: bus event asking the notification trampoline to close.
package com.fw.basemodules.event;

public final class CloseEvent {
}
