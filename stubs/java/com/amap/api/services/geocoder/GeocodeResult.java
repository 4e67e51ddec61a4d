// Stand-in for the AMap search SDK: the result of an address-to-point search (not asked for here).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
