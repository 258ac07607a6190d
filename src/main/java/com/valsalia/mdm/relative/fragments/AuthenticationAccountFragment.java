/*
 * Shows the account names passed in the hosting activity's intent as a list of buttons, each drawn
 * with the icon of the Google account authenticator. onCreateView scans every registered
 * authenticator type for "com.google" and loads that authenticator's icon from its package through
 * the PackageManager. It then hands the names and icon to an AccountItemAdapter. If no such
 * authenticator is registered, the icon stays null.
 */
package com.valsalia.mdm.relative.fragments;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.adapters.AccountItemAdapter;

import java.util.List;

public class AuthenticationAccountFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_authentication_account, container, false);

        ListView accountsList = (ListView) view.findViewById(R.id.authentication_account_list);
        // The names come from the "accounts" string-list extra of the activity that hosts this
        // fragment.
        List<String> accounts = getActivity().getIntent().getStringArrayListExtra("accounts");

        Drawable accountIcon = null;

        AuthenticatorDescription[] accountTypes = AccountManager.get(getActivity()).getAuthenticatorTypes();
        for (AuthenticatorDescription type : accountTypes) {
            if (type.type.equals("com.google")) {
                PackageManager packageManager = getActivity().getPackageManager();
                accountIcon = packageManager.getDrawable(type.packageName, type.iconId, null);
            }
        }

        AccountItemAdapter adapter = new AccountItemAdapter(getActivity(), R.layout.item_button, accounts, accountIcon);
        accountsList.setAdapter(adapter);

        return view;
    }
}
