package com.solmero.android.web;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

class ConfigurationCompat {
    private ConfigurationCompat() {
    }
    /**
     * Get the primary locale in this configuration, or the default locale if the
     * configuration is null.
     *
     * <p>For API levels 23 and lower, this uses the legacy
     * {@link Configuration#locale} field.
     *
     * @param configuration the configuration to get the locale from
     * @return the primary locale in this configuration
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getLocale(Configuration configuration) {
        if (configuration == null) {
            return Locale.getDefault();
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        } else {
            return configuration.locale;
        }
    }
    public static Locale getLocale(Resources resouces) {
        if (resouces == null) {
            return Locale.getDefault();
        } else {
            return ConfigurationCompat.getLocale(resouces.getConfiguration());
        }
    }
    /**
     * Set the locale of this configuration.
     *
     * <p>For API levels 16 and lower, this will change the locale in the legacy
     * {@link Configuration#locale} field.
     *
     * @param configuration the configuration to set the locale to
     * @param locale the new locale to set it to
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void setLocale(Configuration configuration, Locale locale) {
        if (configuration != null && locale != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLocale(locale);
            } else {
                configuration.locale = locale;
            }
        }
    }
}
