/*
 * Lists the current senior's quick-dial contacts and, when the save button is pressed, writes
 * changes in one pass: first it deletes the old contacts queued through addOldContact (their
 * stored vCard file and their database record), then it saves every contact in the adapter, and
 * last it sends the setup request. refreshSettingsValue fills the list and enables saving only
 * when the senior has at least one contact. refreshSettingsPermission closes the hosting activity
 * when the senior is not write-authorized.
 */
package com.valsalia.mdm.relative.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.activites.SetUpQuickDialActivity;
import com.valsalia.mdm.relative.adapters.QuickDialContactItemAdapter;
import com.valsalia.mdm.relative.models.Contact;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SetUpQuickDialFragment extends SetUpFragment {
    private Button mRegisterSettings;
    private ListView mContactsListView;

    private QuickDialContactItemAdapter mAdapter;
    /**
     * Contacts waiting to be deleted on the next save; the list is emptied after every save.
     */
    private List<Contact> mOldContacts;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_up_quick_dial, container, false);

        mRegisterSettings = (Button) view.findViewById(R.id.set_up_save);
        mContactsListView = (ListView) view.findViewById(R.id.set_up_quick_dial_contact_list);

        // addOldContact adds to this list, so it must not be called before onCreateView has run.
        mOldContacts = new ArrayList<>();

        mRegisterSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Queued old contacts are deleted before the adapter's contacts are saved, and the
                // request is sent only after both loops. Each slot is set to null once its contact
                // is taken, and the emptied queue is cleared.
                for (int i = 0; i < mOldContacts.size(); i++) {
                    Contact contact = mOldContacts.get(i);
                    mOldContacts.set(i, null);

                    if (contact.getVcardFileName() != null) {
                        // deleteFile takes a name inside the app's files directory, so the
                        // absolute prefix is removed; for example "<filesDir>/a.vcf" becomes
                        // "a.vcf".
                        getActivity().deleteFile(
                                contact.getVcardFileName().replace(getActivity().getFilesDir() + File.separator, ""));
                    }

                    // Only contacts that have a database id are deleted, because a contact with no
                    // id was never stored.
                    if (contact.getId() != null) {
                        contact.delete();
                    }
                }
                mOldContacts.clear();

                // mAdapter is not null here, because the button is enabled only after a non-empty
                // load has created the adapter.
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    Contact contact = mAdapter.getItem(i);
                    contact.save();
                }

                sendSetUpRequest(null, 8, ((SetUpQuickDialActivity) getActivity()).getCurrentSenior().getUsername(), null);
            }
        });

        // Runs after the views and the click listener are set up, because the refresh enables or
        // disables mRegisterSettings and may attach the adapter to mContactsListView.
        refreshSettingsValue();
        refreshSettingsPermission();

        return view;
    }

    @Override
    protected void refreshSettingsValue() {
        List<Contact> contacts = Contact.getAllForSenior(
                ((SetUpQuickDialActivity)getActivity()).getCurrentSenior().getId());

        if (contacts != null && contacts.size() > 0) {
            // The adapter is created on the first non-empty load; later loads replace its contents
            // in place, so the ListView keeps the same adapter object.
            if (mAdapter == null) {
                mAdapter = new QuickDialContactItemAdapter(getActivity(), R.layout.item_contact, contacts);
                mContactsListView.setAdapter(mAdapter);
            } else {
                mAdapter.clear();
                mAdapter.addAll(contacts);
                mAdapter.notifyDataSetChanged();
            }

            mRegisterSettings.setEnabled(true);
        } else {
            // When there are no contacts, saving is blocked and any existing adapter keeps its
            // previous rows.
            mRegisterSettings.setEnabled(false);
        }
    }

    @Override
    protected void refreshSettingsPermission() {

        // If the senior cannot write, the whole hosting activity closes, not only this fragment.
        if (!((SetUpQuickDialActivity)getActivity()).getCurrentSenior().isWriteAuthorized()) {
            getActivity().finish();
        }
    }

    public void addOldContact(Contact contact) {
        mOldContacts.add(contact);
    }

    public QuickDialContactItemAdapter getAdapter() {
        return mAdapter;
    }
}
