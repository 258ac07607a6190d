/*
 * Shows the current user's seniors in three lists: pending (inactive), accepted (active) and
 * disabled. Each list is backed by an adapter built from the Senior query for that state. A
 * content observer, registered in onAttach on the Senior provider URI, rebuilds all three adapters
 * and the count titles whenever that data changes, so the lists update with no user action. The
 * refresh menu item binds to and starts SeniorsRequestService. Its binder receives a Handler that
 * only hides the progress bar and reports failures with a toast.
 */
package com.valsalia.mdm.relative.fragments;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.content.ContentProvider;
import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.activites.AuthenticationNameActivity;
import com.valsalia.mdm.relative.adapters.ContactDisabledItemAdapter;
import com.valsalia.mdm.relative.adapters.ContactItemAdapter;
import com.valsalia.mdm.relative.adapters.ContactPendingItemAdapter;
import com.valsalia.mdm.relative.models.RequestContent;
import com.valsalia.mdm.relative.models.Senior;
import com.valsalia.mdm.relative.models.User;
import com.valsalia.mdm.relative.services.SeniorsRequestService;
import com.valsalia.mdm.relative.sync.handlers.RequestServiceBinder;
import com.valsalia.mdm.relative.utilities.AccountHelper;
import com.valsalia.mdm.relative.utilities.Constants;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ContactsFragment extends Fragment {
    private static final String TAG = ContactsFragment.class.getSimpleName();

    /**
     * Results of the last queries. setTitlesList reads their sizes, so each must be reassigned
     * together with its adapter.
     */
    private List<Senior> pendingSeniors;
    private List<Senior> acceptedSeniors;
    private List<Senior> disabledSeniors;

    /**
     * Declared as ArrayAdapter but always built as ContactPendingItemAdapter in onCreateView; the
     * observer casts it back to set its usernames.
     */
    private ArrayAdapter<String> mPendingAdapter;
    private ContactItemAdapter mAcceptedAdapter;
    private ContactDisabledItemAdapter mDisabledAdapter;

    /**
     * Created on the first refresh and reused, so every later refresh binds with the same
     * connection object.
     */
    private RequestServiceConnection mServiceConnection;

    /**
     * Its Handler is made on the thread that builds the fragment, so onChange updates the adapters
     * on that thread. Each list is cleared, queried again and refilled. Names and usernames come
     * from the same query result, so position i in one matches position i in the other.
     */
    private ContentObserver mContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            try {
                mPendingAdapter.clear();
                pendingSeniors = Senior.getAllInactive();
                mPendingAdapter.addAll(getAllContactName(pendingSeniors));
                ((ContactPendingItemAdapter) mPendingAdapter).usernames = getAllInactiveUsername(pendingSeniors);
                mPendingAdapter.notifyDataSetChanged();

                mAcceptedAdapter.clear();
                acceptedSeniors = Senior.getAllActive();
                mAcceptedAdapter.addAll(getAllContactName(acceptedSeniors));
                mAcceptedAdapter.notifyDataSetChanged();

                mDisabledAdapter.clear();
                disabledSeniors = Senior.getAllDisabled();
                mDisabledAdapter.addAll(getAllContactName(disabledSeniors));
                mDisabledAdapter.usernames = getAllContactUsername(disabledSeniors);
                mDisabledAdapter.notifyDataSetChanged();
                setTitlesList(getView());
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    };

    public ContactsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        // Read from the hosting activity's intent, false when absent, and passed only to the
        // accepted-list adapter.
        boolean isFirstPage = getActivity().getIntent().getBooleanExtra("isFirstPage", false);

        Log.d(TAG, "IS FIRST PAGE ? " + isFirstPage);

        // Queried before setTitlesList, because it formats the sizes of these lists.
        pendingSeniors = Senior.getAllInactive();
        acceptedSeniors = Senior.getAllActive();
        disabledSeniors = Senior.getAllDisabled();

        setTitlesList(view);

        // Pending Contacts
        mPendingAdapter = new ContactPendingItemAdapter(
                getActivity(),
                R.layout.item_button,
                getAllContactName(pendingSeniors),
                getAllInactiveUsername(pendingSeniors));
        ListView pendingListView = (ListView) view.findViewById(R.id.contacts_pending_list);
        pendingListView.setAdapter(mPendingAdapter);

        // Accepted Contacts
        mAcceptedAdapter = new ContactItemAdapter(
                getActivity(),
                R.layout.item_button,
                getAllContactName(acceptedSeniors),
                isFirstPage);
        ListView acceptedListView = (ListView) view.findViewById(R.id.contacts_accepted_list);
        acceptedListView.setAdapter(mAcceptedAdapter);

        // Disabled Contacts
        mDisabledAdapter = new ContactDisabledItemAdapter(getActivity(),
                R.layout.item_button,
                getAllContactName(disabledSeniors),
                getAllContactUsername(disabledSeniors));
        ListView disabledListView = (ListView) view.findViewById(R.id.contacts_disabled_list);
        disabledListView.setAdapter(mDisabledAdapter);

        // Without this, onOptionsItemSelected is not called for this fragment.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // With a null id, createUri gives the URI of the whole Senior table. notifyForDescendants
        // is true, so changes on child URIs, such as single rows, also reach onChange.
        Uri uri = ContentProvider.createUri(Senior.class, null);
        getActivity().getContentResolver().registerContentObserver(uri, true, mContentObserver);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Pairs with the registration in onAttach, so the resolver stops calling an observer whose
        // fragment has left its activity.
        getActivity().getContentResolver().unregisterContentObserver(mContentObserver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.refresh:
                syncSeniorList();
                break;

            case R.id.logout:
                // Clears the stored account data, then relaunches the package's launch activity.
                // CLEAR_TASK together with NEW_TASK drops every activity in the current task, so
                // Back cannot return to this screen.
                AccountHelper.clearData();
                Intent startMain = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
                startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);
                getActivity().finish();
                break;

            case R.id.privacy_policy:
                // Opens the privacy policy URL from resources in whatever app handles ACTION_VIEW
                // for it.
                Intent privacyPolicy = new Intent(Intent.ACTION_VIEW);
                privacyPolicy.setData(Uri.parse(getString(R.string.privacy_policy_url)));
                startActivity(privacyPolicy);
                break;

            default:
                // Items not handled here go to the default handling. Handled ones return true
                // below, which ends further dispatch.
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Takes the view as a parameter because onCreateView calls it before the view is returned,
     * while getView is still null. Each string resource gets its list size as a format argument;
     * for example, 3 pending seniors put 3 into the pending title.
     */
    private void setTitlesList(View view) {
        TextView pendingTitle = (TextView) view.findViewById(R.id.contacts_pending_title);
        TextView acceptedTitle = (TextView) view.findViewById(R.id.contacts_accepted_title);
        TextView disabledTitle = (TextView) view.findViewById(R.id.contacts_disabled_title);

        pendingTitle.setText(getString(R.string.contacts_pending_title, pendingSeniors.size()));
        acceptedTitle.setText(getString(R.string.contacts_accepted_title, acceptedSeniors.size()));
        disabledTitle.setText(getString(R.string.contacts_disabled_title, disabledSeniors.size()));
    }

    /**
     * Maps seniors to usernames in list order. The pending adapter pairs these with the names from
     * getAllContactName by index.
     */
    private List<String> getAllInactiveUsername(List<Senior> seniors) {
        List<String> seniorUsernameList = new ArrayList<>();

        for (Senior senior : seniors) {
            seniorUsernameList.add(senior.getUsername());
        }

        return seniorUsernameList;
    }

    /**
     * Returns display names in input order; an empty list gives an empty list.
     */
    private List<String> getAllContactName(List<Senior> seniors) {
        List<String> seniorNameList = new ArrayList<>();

        for (Senior senior : seniors) {
            seniorNameList.add(senior.getName());
        }

        return seniorNameList;
    }

    /**
     * Same mapping as getAllInactiveUsername, used for the disabled list.
     */
    private List<String> getAllContactUsername(List<Senior> seniors) {
        List<String> seniorUsernameList = new ArrayList<>();

        for(Senior senior : seniors) {
            seniorUsernameList.add(senior.getUsername());
        }

        return seniorUsernameList;
    }

    /**
     * Needs the fragment's view, because it shows the progress bar through getView. Binding
     * through the application context hands the binder to RequestServiceConnection, where the
     * result Handler is attached. startService keeps the service running apart from that binding.
     */
    public void syncSeniorList() {
        getView().findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        User currentUser = User.getInstance();

        if (mServiceConnection == null) {
            mServiceConnection = new RequestServiceConnection();
        }

        Intent intent = new Intent(getActivity(), SeniorsRequestService.class);
        // The service gets the username of User.getInstance under this key.
        intent.putExtra("userUsername", currentUser.getUsername());
        getActivity().getApplicationContext().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        getActivity().getApplicationContext().startService(intent);
    }

    private class RequestServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
            RequestServiceBinder binder = (RequestServiceBinder) serviceBinder;
            binder.setHandler(new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Messages that arrive after the fragment has left its activity return false
                    // and touch no views.
                    if (ContactsFragment.this.isAdded()) {
                        RequestContent content;

                        getView().findViewById(R.id.progress_bar).setVisibility(View.GONE);

                        // The service sends the string noResult when it has no response; anything
                        // else is parsed as a JSON RequestContent.
                        if (msg.obj.equals("noResult")) {
                            Toast.makeText(getActivity(), getString(R.string.request_error), Toast.LENGTH_SHORT).show();

                            // When the host is AuthenticationNameActivity, its clicks are enabled
                            // again so the user can retry.
                            if (getActivity() != null && getActivity() instanceof AuthenticationNameActivity) {
                                ((AuthenticationNameActivity) getActivity()).setCanClick(true);
                            }
                            return true;
                        }

                        Gson gson = new Gson();
                        content = gson.fromJson((String) msg.obj, RequestContent.class);

                        // On success nothing more happens here; the lists change only through the
                        // content observer.
                        if (content.getStatus() != Constants.REQUEST_SUCCESS) { // Request failed
                            Toast.makeText(getActivity(), getString(R.string.request_error), Toast.LENGTH_SHORT).show();

                            if (getActivity() != null && getActivity() instanceof AuthenticationNameActivity) {
                                ((AuthenticationNameActivity) getActivity()).setCanClick(true);
                            }
                        }

                        return true;
                    }

                    return false;
                }
            }));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }
}
