// Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.OverlayOptions): the base of what can be added to a map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
