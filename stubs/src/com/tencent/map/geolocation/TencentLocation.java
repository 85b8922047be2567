// Stand-in for the Tencent location SDK (com.tencent.map.geolocation, not served by Maven Central):
// a position fix as the SDK hands it to a TencentLocationListener. Called members only.
package com.tencent.map.geolocation;

public interface TencentLocation {
    int ERROR_OK = 0;
    int ERROR_NETWORK = 1;

    double getLatitude();

    double getLongitude();
}
