/* Stand-in for the SenseTime effects SDK (not served by any registry): a sticker file. */
package com.sensetime.stmobile.STEffect;

public class StickerItem {
    public final String path;

    public StickerItem(String path) {
        this.path = path;
    }
}
