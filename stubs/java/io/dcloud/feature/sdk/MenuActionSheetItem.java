/*
 * Stand-in for the DCloud uni-app SDK (not served by any registry): one entry of the mini
 * program's capsule menu.
 */
package io.dcloud.feature.sdk;

public class MenuActionSheetItem {
    public final String title;
    public final String id;

    public MenuActionSheetItem(String title, String id) {
        this.title = title;
        this.id = id;
    }
}
