/* Stand-in for the DCloud uni-app SDK (not served by any registry): an opened mini program. */
package io.dcloud.feature.sdk.Interface;

public interface IUniMP {
    boolean showUniMP();

    boolean sendUniMPEvent(String event, Object data);
}
