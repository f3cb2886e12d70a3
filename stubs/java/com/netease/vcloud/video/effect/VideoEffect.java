/* Stand-in for the NetEase live capture SDK (not served by any registry): filters and overlay places. */
package com.netease.vcloud.video.effect;

public class VideoEffect {
    public enum FilterType {
        none, brooklyn, clean, nature, healthy, pixar, tender, whiten
    }

    public enum Rect {
        leftTop, rightTop, leftBottom, rightBottom, center
    }
}
