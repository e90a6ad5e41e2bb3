/*
 * Fills a SherlockListActivity's list with device contacts for inviting friends. onPreExecute
 * hides the search view. The background step resolves the contacts into a Cursor through
 * InviteFriendsContactsResolver. onFinish wraps that Cursor in an InviteFriendsAdapter and sets it
 * as the list adapter, and onFinalize makes the search view visible again.
 */
package com.valritix.kiwi.android.task;

import android.database.Cursor;
import android.view.View;

import com.actionbarsherlock.app.SherlockListActivity;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.data.adapters.InviteFriendsAdapter;
import com.valritix.kiwi.android.data.adapters.util.InviteFriendsContactsResolver;

import net.galberix.lib.android.os.ProgressDialogTask;

public class FetchContactsTask extends ProgressDialogTask<String, Cursor> {

    private final SherlockListActivity context;
    private final View searchView;

    public FetchContactsTask(SherlockListActivity context) {
        super(context, R.string.generic_loading);
        this.context = context;
        // The search view is looked up once here, so the activity's layout must already be set
        // when the task is constructed; otherwise findViewById returns null and the later
        // visibility calls fail.
        searchView = context.findViewById(R.id.activity_invitefriends_search);
    }

    @Override
    protected Cursor doInBackgroundThread(String... params) throws Exception {
        InviteFriendsContactsResolver contactsResolver = new InviteFriendsContactsResolver(context);
        return contactsResolver.resolve();
    }

    @Override
    protected void onFinalize() {
        super.onFinalize();
        searchView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onFinish(Cursor result) {
        super.onFinish(result);
        InviteFriendsAdapter contactsAdapter = new InviteFriendsAdapter(context, result);
        context.setListAdapter(contactsAdapter);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        searchView.setVisibility(View.GONE);
    }
}
