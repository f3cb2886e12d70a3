/* Stand-in for the DCloud uni-app SDK (not served by any registry): told when initialisation ends. */
package io.dcloud.feature.sdk.Interface;

public interface IDCUniMPPreInitCallback {
    void onInitFinished(boolean isSuccess);
}
