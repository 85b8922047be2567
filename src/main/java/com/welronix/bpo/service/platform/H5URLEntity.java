/*
 * Models the JSON returned by PlatformService.getH5URL: a list of ShuoJieUrl entries, each holding
 * four strings, plus one AndroidParams object holding two strings. Unlike PlatformEntity it has
 * setters, so callers can also build or alter an instance by hand.
 */
package com.welronix.bpo.service.platform;

import com.solmero.android.network.Entity;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class H5URLEntity implements Entity {

    /**
     * Jackson binds this list from the key named in the annotation, not from the field name, so
     * renaming the field or its getter leaves the JSON mapping unchanged. If the key is absent,
     * the list stays null.
     */
    @JsonProperty("shuojieUrl")
    private List<ShuoJieUrl> shuoJieUrlList;

    @JsonProperty("androidParams")
    private AndroidParams androidParams;

    public List<ShuoJieUrl> getShuoJieUrlList() {
        return shuoJieUrlList;
    }

    public void setShuoJieUrlList(List<ShuoJieUrl> shuoJieUrlList) {
        this.shuoJieUrlList = shuoJieUrlList;
    }

    public AndroidParams getAndroidParams() {
        return androidParams;
    }

    public void setAndroidParams(AndroidParams androidParams) {
        this.androidParams = androidParams;
    }

    /**
     * One element of the list. Its four fields carry no annotations, so their JSON keys are the
     * property names as written, and any key missing from the payload leaves that string null.
     */
    public static class ShuoJieUrl implements Entity {
        private String prodUrl;
        private String demoUrl;
        private String ios;
        private String android;

        public String getIos() {
            return ios;
        }

        public void setIos(String ios) {
            this.ios = ios;
        }

        public String getAndroid() {
            return android;
        }

        public void setAndroid(String android) {
            this.android = android;
        }

        public String getDemoUrl() {
            return demoUrl;
        }

        public void setDemoUrl(String demoUrl) {
            this.demoUrl = demoUrl;
        }

        public String getProdUrl() {
            return prodUrl;
        }

        public void setProdUrl(String prodUrl) {
            this.prodUrl = prodUrl;
        }
    }

    public static class AndroidParams implements Entity {

        private String largeLoanParams;

        private String creditCardParams;

        public String getLargeLoanParams() {
            return largeLoanParams;
        }

        public void setLargeLoanParams(String largeLoanParams) {
            this.largeLoanParams = largeLoanParams;
        }

        public String getCreditCardParams() {
            return creditCardParams;
        }

        public void setCreditCardParams(String creditCardParams) {
            this.creditCardParams = creditCardParams;
        }

    }

}
