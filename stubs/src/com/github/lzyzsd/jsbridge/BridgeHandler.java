// Stand-in for the JsBridge library (com.github.lzyzsd:jsbridge), which only JitPack serves: a
// handler the page can call by name through the bridge.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
