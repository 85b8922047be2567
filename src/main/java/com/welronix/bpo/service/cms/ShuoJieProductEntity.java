package com.welronix.bpo.service.cms;

import com.solmero.android.network.Entity;

/**
 * One product of the static products file: its code (as the credit lines and loans name it),
 * display name and icon.
 */
public class ShuoJieProductEntity implements Entity {

    private String code;
    private String name;
    private String icon;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
