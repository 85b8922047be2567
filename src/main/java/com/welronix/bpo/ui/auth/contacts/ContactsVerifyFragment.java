package com.welronix.bpo.ui.auth.contacts;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.dialog.CommonDialog;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.widgets.MyEditText;
import com.solmero.android.widgets.ToastUtil;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragment;
import com.welronix.bpo.service.auth.ContactsEntity;
import com.welronix.bpo.service.auth.ContactsService;
import com.welronix.bpo.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Contacts form (hosted in activity_contacts_verify): two contacts, each with name, phone and
 * relation. With the extra modify_contact the saved contacts are loaded first. Submit sends both
 * as one JSON string in the "contacts" field, then goes back.
 */
public class ContactsVerifyFragment extends BaseFragment {

    /** Values sent to the server; order matches R.array.contactRelation. */
    private static final String[] relationOptions = new String[]{
            "PARENT", "SPOUSE", "SIBLING", "CHILD", "FRIEND", "COLLEAGUE"
    };

    @Res private MyEditText etContactName1;
    @Res private MyEditText etContactPhone1;
    @Res private TextView tvContactRelation1;
    @Res private MyEditText etContactName2;
    @Res private MyEditText etContactPhone2;
    @Res private TextView tvContactRelation2;
    @Res private Button btnCommit;

    private ContactsService contactsService;

    @Override
    public int getContentViewResId() {
        return R.layout.fragment_contacts_verify;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        contactsService = retrofit.create(ContactsService.class);
        tvContactRelation1.setOnClickListener(v -> chooseRelation(tvContactRelation1));
        tvContactRelation2.setOnClickListener(v -> chooseRelation(tvContactRelation2));
        btnCommit.setOnClickListener(this::onCommitClick);
        if (getActivity().getIntent().getBooleanExtra("modify_contact", false)) {
            showLoading();
            addRequest("get cashloan/material/contacts", contactsService.getContacts(),
                    this::fillContacts, this::onRequestError);
        }
    }

    private void fillContacts(ContentWrapper<ContactsEntity> wrapper) {
        hideLoading();
        ContactsEntity entity = wrapper.getContent();
        if (entity == null || entity.contactList == null) {
            return;
        }
        for (ContactsEntity.Contact contact : entity.contactList) {
            if (contact.seq == 1) {
                fillContact(contact, etContactName1, etContactPhone1, tvContactRelation1);
            } else if (contact.seq == 2) {
                fillContact(contact, etContactName2, etContactPhone2, tvContactRelation2);
            }
        }
    }

    private void fillContact(ContactsEntity.Contact contact, MyEditText name, MyEditText phone, TextView relation) {
        name.setText(contact.name);
        phone.setText(contact.phone);
        int index = Utils.indexOfString(contact.relation, relationOptions);
        if (index >= 0) {
            setRelation(relation, index);
        }
    }

    private void chooseRelation(TextView target) {
        int checked = target.getTag() == null ? -1 : (int) target.getTag();
        new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(R.array.contactRelation, checked, (dialog, which) -> {
                    setRelation(target, which);
                    dialog.dismiss();
                })
                .create()
                .show();
    }

    private void setRelation(TextView target, int index) {
        target.setTag(index);
        target.setText(getResources().getStringArray(R.array.contactRelation)[index]);
    }

    private void onCommitClick(View v) {
        List<ContactsEntity.Contact> contacts = new ArrayList<>();
        ContactsEntity.Contact first = readContact(1, etContactName1, etContactPhone1, tvContactRelation1);
        ContactsEntity.Contact second = readContact(2, etContactName2, etContactPhone2, tvContactRelation2);
        if (first == null || second == null) {
            ToastUtil.showResource(getActivity(), R.string.contactsVerify_toastLost);
            return;
        }
        contacts.add(first);
        contacts.add(second);
        String json;
        try {
            json = new ObjectMapper().writeValueAsString(contacts);
        } catch (Exception e) {
            return;
        }
        showLoading();
        addRequest("post cashloan/material/contacts", contactsService.postContacts(json),
                this::onCommitSuccess, this::onRequestError);
    }

    /** Null when a field of this contact is empty. */
    private ContactsEntity.Contact readContact(int seq, MyEditText name, MyEditText phone, TextView relation) {
        String nameText = name.getText().toString().trim();
        String phoneText = phone.getText().toString().trim();
        if (TextUtils.isEmpty(nameText) || TextUtils.isEmpty(phoneText) || relation.getTag() == null) {
            return null;
        }
        ContactsEntity.Contact contact = new ContactsEntity.Contact();
        contact.seq = seq;
        contact.name = nameText;
        contact.phone = phoneText;
        contact.relation = relationOptions[(int) relation.getTag()];
        return contact;
    }

    private void onCommitSuccess(ContentWrapper wrapper) {
        hideLoading();
        ToastUtil.showResource(getActivity(), R.string.commit_success);
        getActivity().onBackPressed();
    }

    private void onRequestError(Throwable throwable) {
        hideLoading();
        CommonDialog.showConfirm(getContext(), throwable.getMessage());
    }
}
