// Stand-in for the ad SDK's placement sizes; the extension indexes values() by position.
package com.taltator.addapptr;

public enum PlacementSize {
    Banner320x53,
    Banner768x90,
    Banner300x250,
    Fullscreen
}
