/*
 * Bus message that carries the picked address name and code.
 */
package com.welronix.bpo.ui.auth.basicinfo;

public class EventOfPickAddressFinishFragment {
    public String code;
    public String name;
}
