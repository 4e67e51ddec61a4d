// Stand-in for the AMap search SDK: the details of one place (not asked for here).
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
