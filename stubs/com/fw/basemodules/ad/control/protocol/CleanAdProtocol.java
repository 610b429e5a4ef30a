// Stand-in for the maker's ad module: the control protocol for ads around cleaning.
package com.fw.basemodules.ad.control.protocol;

import com.fw.basemodules.ad.control.ControlManager;

public class CleanAdProtocol extends ControlManager.Protocol {
}
