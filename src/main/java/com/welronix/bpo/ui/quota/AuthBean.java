/*
 * Holds the display data for one authorization entry: an icon resource, a title resolved once from
 * a string resource, an optional name and hint, and either a target class or a layout resource.
 * Every public constructor funnels into the private one, which sets the fields. The two entity
 * fields start null and are attached later through their setters.
 */
package com.welronix.bpo.ui.quota;

import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;

import com.welronix.bpo.DRApplication;
import com.welronix.bpo.service.loan.AuthEntity;
import com.welronix.bpo.service.loan.AuthInfoEntity;

class AuthBean {

    @DrawableRes
    private int drawableRes;
    private String title;
    private String name;
    private String hint;
    private Class target;
    @LayoutRes
    private int layoutRes;

    private AuthEntity authEntity;
    private AuthInfoEntity authInfoEntity;

    /**
     * Resolves the title through the application instance at construction time, so the application
     * must already exist, and the stored text does not follow later locale changes.
     */
    private AuthBean(int drawableRes, @StringRes int title, String name, String hint, Class target, @LayoutRes int layoutRes) {
        this.drawableRes = drawableRes;
        this.title = DRApplication.getInstance().getString(title);
        this.name = name;
        this.hint = hint;
        this.target = target;
        this.layoutRes = layoutRes;
    }

    /**
     * The class-based variants leave layoutRes at 0, while the layout-based variants below leave
     * target null.
     */
    AuthBean(int drawableRes, @StringRes int title, String name, String hint, Class target) {
        this(drawableRes, title, name, hint, target, 0);
    }

    AuthBean(int drawableRes, @StringRes int title, Class target) {
        this(drawableRes, title, null, null, target);
    }

    AuthBean(int drawableRes, @StringRes int title, String name, String hint, @LayoutRes int layoutRes) {
        this(drawableRes, title, name, hint, null, layoutRes);
    }

    AuthBean(int drawableRes, @StringRes int title, @LayoutRes int layoutRes) {
        this(drawableRes, title, null, null, layoutRes);
    }

    public int getDrawableRes() {
        return drawableRes;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getHint() {
        return hint;
    }

    public int getLayoutRes() {
        return layoutRes;
    }

    public Class getTarget() {
        return target;
    }

    public AuthEntity getAuthEntity() {
        return authEntity;
    }

    /**
     * Returns this so the entity can be attached while the bean is being built, unlike
     * setAuthInfoEntity, which returns nothing.
     */
    public AuthBean setAuthEntity(AuthEntity authEntity) {
        this.authEntity = authEntity;
        return this;
    }

    public AuthInfoEntity getAuthInfoEntity() {
        return authInfoEntity;
    }

    public void setAuthInfoEntity(AuthInfoEntity authInfoEntity) {
        this.authInfoEntity = authInfoEntity;
    }
}
