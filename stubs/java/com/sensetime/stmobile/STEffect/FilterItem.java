/* Stand-in for the SenseTime effects SDK (not served by any registry): a filter model file. */
package com.sensetime.stmobile.STEffect;

public class FilterItem {
    public final String model;

    public FilterItem(String model) {
        this.model = model;
    }
}
