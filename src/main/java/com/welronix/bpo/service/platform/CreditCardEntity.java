package com.welronix.bpo.service.platform;

import com.solmero.android.network.Entity;

import java.util.List;

/**
 * Credit cards recommended for a channel and page.
 */
public class CreditCardEntity implements Entity {

    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data implements Entity {
        private String cardName;
        private CreditCard creditCard;
        private List<Priviledge> exclusivePriviledges;

        public String getCardName() {
            return cardName;
        }

        public CreditCard getCreditCard() {
            return creditCard;
        }

        public List<Priviledge> getExclusivePriviledges() {
            return exclusivePriviledges;
        }
    }

    public static class CreditCard implements Entity {
        private String id;
        private String imageUrl;

        public String getId() {
            return id;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }

    public static class Priviledge implements Entity {
        private String title;

        public String getTitle() {
            return title;
        }
    }
}
