// Stand-in for the Huawei PushAgent SDK event receiver (com.huawei.android.pushagent.api, not
// served by Maven Central): the class an app extends to get the token, messages and events.
package com.huawei.android.pushagent.api;

import com.huawei.android.pushagent.PushReceiver;

public class PushEventReceiver extends PushReceiver {
}
