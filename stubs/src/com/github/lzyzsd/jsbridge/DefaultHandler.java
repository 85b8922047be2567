// Stand-in for the JsBridge library (com.github.lzyzsd:jsbridge), which only JitPack serves: the
// handler for page messages that name no registered handler; it answers as the library does.
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("DefaultHandler response data");
        }
    }
}
