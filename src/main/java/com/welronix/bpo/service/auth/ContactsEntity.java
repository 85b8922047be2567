/*
 * Holds the contact entries read back from the contacts endpoint, each with company, name, phone,
 * seq, address, jobTitle and relation.
 */
package com.welronix.bpo.service.auth;

import com.solmero.android.network.Entity;

import java.util.List;

public class ContactsEntity implements Entity {

    public List<Contact> contactList;

    public static class Contact implements Entity {
        public String companyName;
        public String name;
        public String phone;
        public int seq;
        public String address;
        public String jobTitle;

        public String relation;
    }
}
