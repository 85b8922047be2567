/*
 * Declares an empty class with no fields or methods.
 */
package com.welronix.bpo.widget;

public class MaoBaBaWebView {

}
