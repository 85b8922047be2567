// Stand-in for the Moxie data-collection SDK (com.moxie.client, not served by Maven Central):
// handle of the SDK's own page. The stand-in shows no page, so finishing it only marks it finished.
package com.moxie.client.manager;

public class MoxieContext {
    private boolean finished;

    public void finish() {
        finished = true;
    }

    public boolean isFinished() {
        return finished;
    }
}
