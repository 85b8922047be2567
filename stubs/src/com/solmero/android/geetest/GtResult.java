// Stand-in for the in-house Geetest wrapper's result (com.solmero.android.geetest, not in the tree
// and not served): the three values a passed Geetest check hands to the server.
package com.solmero.android.geetest;

public class GtResult {
    public String challenge;
    public String validate;
    public String seccode;
}
