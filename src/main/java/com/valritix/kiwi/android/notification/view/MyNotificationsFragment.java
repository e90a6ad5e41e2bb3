/*
 * Shows a paged list of the user's notifications and keeps it in step with a shared model.
 * onCreate takes the controller and model from the MyNotificationsManager singleton and registers
 * as the model's observer; onDestroy unregisters. Model changes may arrive on any thread, so
 * update hands them to the UI thread, where doUpdate takes the pending page, clears it from the
 * model and fills the adapter. The `more` flag decides whether that page replaces the rows or is
 * appended: scrolling to the bottom sets it and asks for the next page, while start and
 * pull-to-refresh clear it. Rows whose status is "NEW" are then marked as notified in one
 * background task.
 */
package com.valritix.kiwi.android.notification.view;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;

import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.notification.base.AbstractNotificationHandler;
import com.valritix.kiwi.android.notification.controller.MyNotificationsController;
import com.valritix.kiwi.android.notification.core.MyNotificationsManager;
import com.valritix.kiwi.android.notification.data.MyNotification;
import com.valritix.kiwi.android.notification.data.MyNotificationsPageContent;
import com.valritix.kiwi.android.notification.model.MyNotificationsModel;
import com.valritix.kiwi.android.task.MarkNotificationTask;
import com.valritix.kiwi.android.widget.BillboardListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.galberix.lib.android.widget.PullToRefreshListView;

/**
 * Implementation of the <code>ListFragment</code> class for the 'My notifications' page.
 * 
 */
public class MyNotificationsFragment extends ListFragment implements Observer, AbsListView.OnScrollListener {

    /**
     * The pull-to-refresh list taken from the ListFragment in onViewCreated; scrolling, footer and
     * refresh-header calls all go through it.
     */
    private PullToRefreshListView listView;

    /**
     * True while a next page requested by scrolling is awaited, so the page that arrives is
     * appended; false means the next page replaces every row.
     */
    private boolean more = false;
    /**
     * Footer spinner shown while the next page loads; as long as any footer is present,
     * onScrollStateChanged asks for no further page.
     */
    private ProgressBar progressBar;

    private MyNotificationsController controller;
    private MyNotificationsModel model;
    private BillboardListView billboardListView;

    /**
     * Must run before onViewCreated, because the adapter built there needs the controller assigned
     * here.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        progressBar = new ProgressBar(getActivity());
        final MyNotificationsManager manager = MyNotificationsManager.getInstance();
        controller = manager.getController(this);
        model = manager.getModel();
        model.addObserver(this);
    }

    @Override
    public void onDestroy() {

        // Covers the case where onCreate never assigned the model, so there is no observer to
        // remove.
        if (model != null) {
            model.deleteObserver(this);
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {

        super.onStart();

        // Cleared before the controller starts so the first page delivered after a start replaces
        // any rows left from before.
        more = false;
        controller.onStart();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_mynotifications, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // The cast requires the list declared in fragment_mynotifications to be a
        // PullToRefreshListView.
        listView = (PullToRefreshListView) getListView();
        listView.addOnRefreshListener(new RefreshListener());
        listView.setOnScrollListener(this);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.divider_color)));
        listView.setDividerHeight(1);
        listView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        listView.setHeaderMessageColor(getResources().getColor(android.R.color.white));
        // The adapter is created only here, so content can be shown only once the view exists.
        setListAdapter(new PageAdapter(getActivity(), controller));
        setBillboardViewParameters(view);
    }

    /**
     * Sets My notifications billboard view parameters (text shown when no notifications to display, text
     * colour...).
     * 
     * @param view the view that contains the billboard
     */
    private void setBillboardViewParameters(final View view) {

        billboardListView = (BillboardListView) view.findViewById(R.id.fragment_peer_billboardListView);
        billboardListView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        billboardListView.getBillboard().setMessage(R.string.no_notifications_text);
        billboardListView.getBillboard().setMessageColor(android.R.color.white);
    }

    /**
     * Clears the adapter unless a next page is awaited, then adds one row per notification. While
     * adding, it collects the activity id of each notification whose status is "NEW"; for example,
     * a page of 3 rows with 2 new ones adds 3 rows and sends one task with 2 ids.
     */
    public void showMyNotificationsContent(MyNotificationsPageContent pageContent) {

        final PageAdapter adapter = (PageAdapter) getListAdapter();
        if (!more) {
            adapter.clear();
        }

        final List<MyNotification> myNotifications = pageContent.getNotifications();

        final List<String> notifiedNotifications = new ArrayList<>();
        for (final MyNotification myNotification : myNotifications) {

            final RowContent rowContent = new RowContent();
            rowContent.notificationData = myNotification;
            adapter.add(rowContent);
            if ("NEW".equals(myNotification.getNotificationStatus())) {
                notifiedNotifications.add(AbstractNotificationHandler.getActivityId(myNotification
                        .getActivityJSON()));
            }
        }
        markNotificationAsNotified(notifiedNotifications);
    }

    /**
     * Marks the given notifications as notified using an AsyncTask.
     * 
     * @param notifications the list of notifications to be marked
     */
    private void markNotificationAsNotified(List<String> notifications) {

        // An empty list starts no background task.
        if (notifications.size() == 0) {
            return;
        }

        final MarkNotificationTask task = new MarkNotificationTask(getActivity(), notifications, MarkNotificationTask.MARK_NOTIFIED);
        task.execute();
    }

    /**
     * Notifies the list only when the requested state differs from its current one, so the refresh
     * header is never started or stopped twice.
     */
    public void showRefreshing(boolean refreshing) {

        if (refreshing != listView.isRefreshing()) {
            if (refreshing) {
                listView.notifyRefreshStarting();
            } else {
                listView.notifyRefreshDone();
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {

        // The update method may be called from another thread; the view is updated on the UI thread
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                doUpdate();
            }
        });
    }

    private void doUpdate() {

        // The refreshing flag is read before the content is consumed, and it is applied after the
        // rows are added.
        boolean refreshing = model.isRefreshing();
        final MyNotificationsPageContent pageContent = model.getContent();
        if (pageContent != null) {
            // The model is cleared before the page is shown, so a later notification, such as a
            // change in refresh state only, does not add the same page again.
            model.clearContent();
            showMyNotificationsContent(pageContent);
            shouldRemoveFooter();
        }
        showRefreshing(refreshing);
    }

    /**
     * Removes the spinner once a page has arrived; with no footer left, scrolling to the bottom
     * can ask for the next page again.
     */
    private void shouldRemoveFooter() {

        if (listView.getFooterViewsCount() != 0) {
            listView.removeFooterView(progressBar);
        }
    }

    /**
     * Left empty; the decision to load more is made only when scrolling stops.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Checks if the list view has been scrolled down to the last element and if so, displays a spinning wheel
     * at the bottom of the list (to make it understand the app is retrieving more data from the cloud) and
     * asks the controller to go get it.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Only the idle state is handled, so a next page is requested once the fling or drag has
        // ended, not on every frame.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // Three conditions apply: the last visible position has reached the last index
                // (with 20 items, position 19 passes because 19 >= 19), no footer means no load is
                // pending, and the controller reports more results.
                if (listView.getLastVisiblePosition() >= listView.getCount() - 1
                        && listView.getFooterViewsCount() == 0 && !controller.isLastResult()) {
                    listView.addFooterView(progressBar);
                    // Moves the list to its end so the newly added spinner footer is visible.
                    listView.setSelection(listView.getCount());
                    // Set before onMore so the page it produces is appended rather than replacing
                    // the rows.
                    more = true;
                    controller.onMore();
                }
                break;
            default:
                break;
        }

    }

    /**
     * A pull-to-refresh reloads from the first page, so `more` is cleared and the refreshed page
     * replaces every row.
     */
    private class RefreshListener implements PullToRefreshListView.OnRefreshListener {

        @Override
        public void onRefresh() {

            more = false;
            controller.onRefresh();
        }
    }

    public void openNotification() {

    }
}
