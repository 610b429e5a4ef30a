// Stand-in for the maker's ad module: the control protocol for interstitials.
package com.fw.basemodules.ad.control.protocol.sub;

import com.fw.basemodules.ad.control.ControlManager;

public class InterstitialProtocol extends ControlManager.Protocol {
}
