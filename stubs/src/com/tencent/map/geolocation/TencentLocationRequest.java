// Stand-in for the Tencent location SDK (com.tencent.map.geolocation, not served by Maven Central):
// the options of a location request. The level only chose how much address detail the SDK adds;
// the stand-in keeps it and adds none.
package com.tencent.map.geolocation;

public class TencentLocationRequest {
    private int requestLevel;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setRequestLevel(int level) {
        this.requestLevel = level;
        return this;
    }
}
