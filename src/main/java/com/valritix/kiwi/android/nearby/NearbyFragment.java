/*
 * Shows nearby people, messages and corporate items in a staggered grid with a header that slides
 * away as the grid scrolls, four toggle filters, a search box, swipe-to-refresh and paging near
 * the end of the list. The controller and model come from the NearbyManager singleton, and this
 * fragment observes the model. Each model change reaches doUpdate on the UI thread, which stores
 * the full page in content and rebuilds the adapter through filterContent. Paging goes through
 * controller.onMore and comes back through addChunk, which appends only new items to both content
 * and the adapter. The filter flags and the search text decide which items of content reach the
 * adapter, so every filter or search change rebuilds the adapter from content. On first launch a
 * five-step tutorial is chained together, one ShowcaseView at a time.
 */
package com.valritix.kiwi.android.nearby;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.etsy.android.grid.HeaderViewListAdapter;
import com.etsy.android.grid.StaggeredGridView;
import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ActionViewTarget;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.valritix.kiwi.android.Application;
import com.valritix.kiwi.android.R;
import com.valritix.kiwi.android.activity.Chat;
import com.valritix.kiwi.android.activity.Eula;
import com.valritix.kiwi.android.activity.util.FlurryEventsId;
import com.valritix.kiwi.android.activity.util.FlurrySessionHelper;
import com.valritix.kiwi.android.common.constant.Fonts;
import com.valritix.kiwi.android.common.constant.Path;
import com.valritix.kiwi.android.letitfly.view.LetItFlyActivity;
import com.valritix.kiwi.android.nearby.adapter.NearbyAdapter;
import com.valritix.kiwi.android.nearby.controller.NearbyController;
import com.valritix.kiwi.android.nearby.core.NearbyManager;
import com.valritix.kiwi.android.nearby.data.NearbyContent;
import com.valritix.kiwi.android.nearby.data.NearbyCorporateMessage;
import com.valritix.kiwi.android.nearby.data.NearbyCorporatePerson;
import com.valritix.kiwi.android.nearby.data.NearbyMessage;
import com.valritix.kiwi.android.nearby.data.NearbyPageContent;
import com.valritix.kiwi.android.nearby.data.NearbyPerson;
import com.valritix.kiwi.android.nearby.model.NearbyModel;
import com.valritix.kiwi.android.newpeerprofile.NewPeerProfile;
import com.valritix.kiwi.android.task.BlockUnBlockTask;
import com.valritix.kiwi.android.task.SendTrivialPayload;
import com.valritix.kiwi.android.task.ThanksTask;
import com.valritix.kiwi.android.task.util.SendDataTask;
import com.valritix.kiwi.android.wallcomments.data.WallMessagePageContent;
import com.valritix.kiwi.android.wallcomments.view.WallComments;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as the swipe-refresh listener, the click and touch listener for its own views, and the
 * model's Observer, so one instance handles every callback.
 */
public class NearbyFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        Observer, View.OnTouchListener {
    /**
     * Key in the EULA preferences file; it defaults to true, so the tutorial runs until this is
     * written as false.
     */
    public static final String PREFERENCE_TUTORIAL = "tutorial";
    /**
     * Field name passed to ThanksTask together with the "/thanks" URL built in sayThanks.
     */
    public static final String FIELD_THANKS = "thanks";
    /**
     * Paging starts when the last visible position is within this many items of the end; for
     * example, with 50 items a last visible position of 40 triggers it.
     */
    private static final int PRELOAD_OFFSET = 10;
    private SwipeRefreshLayout swipeLayout;
    private NearbyController controller;
    private NearbyModel model;
    private StaggeredGridView mGridView;
    private TextView scrollToTop;
    private View mHeader;
    private int mHeaderHeight;
    /**
     * The most negative translation the header may take; with a 300 px header and a 168 px action
     * bar this is -300 + 168 - 100 = -232.
     */
    private int mMinHeaderTranslation;
    /**
     * Y of the first touch seen by onTouch; 0 means not yet captured, and onTouch is the only
     * place that assigns it.
     */
    private float firstY = 0;
    private View mPlaceHolderView;
    private View bottomBar;
    /**
     * First visible index from the previous onScroll call, compared with the new one to tell the
     * scroll direction.
     */
    private int prevVisibleItem = 0;
    private RelativeLayout filter1, filter2, filter3, filter4;
    /**
     * All four filters start active, which matches the full alpha set on their boxes in
     * onViewCreated.
     */
    private boolean isFilter1Active = true;
    private boolean isFilter2Active = true;
    private boolean isFilter3Active = true;
    private boolean isFilter4Active = true;
    /**
     * The full, unfiltered page from the model, extended by addChunk; it stays null until the
     * first model update, so callers check it before showContent(null).
     */
    private NearbyPageContent content;
    private EditText writeMessage;
    private ImageView uploadPicture;
    private TextView title;
    private TextView subtitle;
    private ImageView searchDelete;
    private EditText searchBar;
    /**
     * Cached action bar height in pixels; 0 means it has not been resolved yet.
     */
    private int mActionBarHeight;
    /**
     * Reused as the output buffer for theme attribute lookups.
     */
    private final TypedValue mTypedValue = new TypedValue();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NearbyManager manager = NearbyManager.getInstance();
        // The controller is handed this fragment, and the fragment is registered as a model
        // observer; onDestroy undoes both through cancelTask and deleteObserver.
        controller = manager.getController(this);
        model = manager.getModel();
        model.addObserver(this);
    }

    @Override
    public void onRefresh() {
        // The spinner is not changed here; it follows the model's refreshing state through
        // doUpdate.
        controller.onRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_nearby, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        // Touch events on the swipe container update the pull-to-refresh hint text in onTouch.
        swipeLayout.setOnTouchListener(this);
        swipeLayout.setColorScheme(R.color.swipe_color1, R.color.swipe_color2, R.color.swipe_color3, R.color.swipe_color4);
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
        // This runs after the view exists, because getActionBarHeight reads the theme of the
        // attached activity.
        mMinHeaderTranslation = -mHeaderHeight + getActionBarHeight() - 100;

        scrollToTop = (TextView) view.findViewById(R.id.tap_to_scroll);
        // The scroll-to-top arrow starts hidden and only appears through animateScrollToTop.
        scrollToTop.setVisibility(View.GONE);
        scrollToTop.setOnClickListener(this);

        filter1 = (RelativeLayout) view.findViewById(R.id.box_1);
        filter1.setAlpha(1.0f);
        filter1.setOnClickListener(this);

        filter2 = (RelativeLayout) view.findViewById(R.id.box_2);
        filter2.setAlpha(1.0f);
        filter2.setOnClickListener(this);

        filter3 = (RelativeLayout) view.findViewById(R.id.box_3);
        filter3.setAlpha(1.0f);
        filter3.setOnClickListener(this);

        filter4 = (RelativeLayout) view.findViewById(R.id.box_4);
        filter4.setAlpha(1.0f);
        filter4.setOnClickListener(this);

        title = (TextView) view.findViewById(R.id.header_text);
        title.setTypeface(Fonts.FRUTIGER_ROMAN);

        subtitle = (TextView) view.findViewById(R.id.header_subtitle_text);
        subtitle.setTypeface(Fonts.FRUTIGER_BOLD);

        writeMessage = (EditText) view.findViewById(R.id.write_a_message);
        writeMessage.setOnClickListener(this);

        uploadPicture = (ImageView) view.findViewById(R.id.selfie_icon);
        uploadPicture.setOnClickListener(this);

        bottomBar = view.findViewById(R.id.bottom_bar);
        bottomBar.setOnClickListener(this);

        searchDelete = (ImageView) view.findViewById(R.id.search_delete);
        searchDelete.setOnClickListener(this);

        searchBar = (EditText) view.findViewById(R.id.search_input_text);
        // Every keystroke rebuilds the adapter from the full content, so the search always runs
        // over all items and not over the last result.
        searchBar.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // showContent(null) reads content.getContentList(), so the rebuild is skipped
                // until a page has arrived.
                if (content != null) {
                    showContent(null);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mGridView = (StaggeredGridView) view.findViewById(R.id.grid_view);
        mHeader = view.findViewById(R.id.header);

        // The grid must be set up before the walkthrough, because the walkthrough calls
        // scrollToTop, which reads the grid's header-wrapped adapter.
        setupGridView(getActivity().getLayoutInflater());
        showWalkthroughView();
    }

    /*
     * Display previews through the layout so the user knows where options are.
     */
    protected void showWalkthroughView() {
        final Activity activity = getActivity();
        if (activity != null) {
            // Resets the grid to the top so the showcased filter boxes and header are in view.
            scrollToTop();
            final SharedPreferences settings = activity.getSharedPreferences(Eula.PREFERENCE_EULA, Context.MODE_PRIVATE);
            if (settings.getBoolean(PREFERENCE_TUTORIAL, true)) {
                // The flag is written as false before any step is shown, so the tutorial does not
                // appear again even if it is left part way through.
                settings.edit().putBoolean(PREFERENCE_TUTORIAL, false).commit();

                final int mainStyle = R.style.CustomShowcaseTheme;
                // Locks the current orientation so a rotation cannot recreate the activity in the
                // middle of the tutorial; the final step's onShowcaseViewDidHide releases it.
                activity.setRequestedOrientation(getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
                        ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //lock current orientation

                final ActionViewTarget menuTarget = new ActionViewTarget(activity, ActionViewTarget.Type.HOME);
                // The steps are built in reverse order, because each builder's listener needs the
                // next builder; only step 1 is built directly, and every later step is built when
                // the step before it hides.
                final ShowcaseView.Builder tutNotification = new ShowcaseView.Builder(activity)
                        .setContentTitle("5/5")
                        .setContentText(getString(R.string.tut_notification))
                        .setStyle(R.style.CustomShowcaseTheme_Last)
                        .setShowcaseEventListener(new OnShowcaseEventListener() {

                            @Override
                            public void onShowcaseViewShow(ShowcaseView showcaseView) {
                            }

                            @Override
                            public void onShowcaseViewHide(ShowcaseView showcaseView) {
                                // When the last step hides, the content is refreshed and filters 1
                                // and 2 are forced back to active, whatever the earlier steps
                                // toggled.
                                controller.onRefresh();
                                isFilter1Active = true;
                                applyFilter(filter1, isFilter1Active);
                                isFilter2Active = true;
                                applyFilter(filter2, isFilter2Active);
                            }

                            @Override
                            public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR); //undo orientation lock
                            }
                        });

                final ShowcaseView.Builder tutMenu = new ShowcaseView.Builder(activity)
                        .setTarget(menuTarget)
                        .setContentTitle("4/5")
                        .setContentText(getString(R.string.tut_menu))
                        .setStyle(mainStyle)
                        .setShowcaseEventListener(new OnShowcaseEventListener() {

                            @Override
                            public void onShowcaseViewShow(ShowcaseView showcaseView) {
                            }

                            @Override
                            public void onShowcaseViewHide(ShowcaseView showcaseView) {
                                // The notification target view is looked up from NearbyActivity
                                // only when this step hides, right before the last step is built.
                                tutNotification.setTarget(new ViewTarget(NearbyActivity.getNotifCount())).build();
                            }

                            @Override
                            public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                            }
                        });

                // Step 3 dims filter2 while it is shown, through the toggles in setNext.
                final ShowcaseView.Builder tutFilterThird = new ShowcaseView.Builder(activity)
                        .setTarget(new ViewTarget(filter2))
                        .setContentTitle("3/5")
                        .setContentText(getString(R.string.tut_filt_3))
                        .setStyle(mainStyle)
                        .setShowcaseEventListener(setNext(tutMenu, filter2));

                final ShowcaseView.Builder tutFilterSecond = new ShowcaseView.Builder(activity)
                        .setTarget(new ViewTarget(filter1))
                        .setContentTitle("2/5")
                        .setContentText(getString(R.string.tut_filt_2))
                        .setStyle(mainStyle)
                        .setShowcaseEventListener(setNext(tutFilterThird, filter1));

                // Step 1 has no filter to toggle; hiding it builds step 2.
                new ShowcaseView.Builder(activity)
                        .setTarget(new ViewTarget(filter1))
                        .setContentTitle("1/5")
                        .setContentText(getString(R.string.tut_filt_1))
                        .setStyle(mainStyle)
                        .setShowcaseEventListener(setNext(tutFilterSecond, null))
                        .build();
            }
        }
    }

    /**
     * Builds a listener that toggles filterToDeselect once when the step shows and once more after
     * it hides, so the filter is dimmed during the step and ends in its earlier state; for
     * example, an active filter1 goes inactive (alpha 0.5) on show and active again on did-hide.
     * On hide it builds the next step, unless next is null or showcaseView.isActivated() returns
     * true.
     */
    private OnShowcaseEventListener setNext(final ShowcaseView.Builder next, final RelativeLayout filterToDeselect) {
        return new OnShowcaseEventListener() {

            @Override
            public void onShowcaseViewShow(ShowcaseView showcaseView) {
                if (filterToDeselect != null) {
                    onClick(filterToDeselect);
                }
            }

            @Override
            public void onShowcaseViewHide(ShowcaseView showcaseView) {
                if (next != null) {
                    if (showcaseView.isActivated() == true) {
                        return;
                    }
                    next.build();
                }
            }

            @Override
            public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                if (filterToDeselect != null) {
                    onClick(filterToDeselect);
                }
            }
        };
    }

    @SuppressLint("InlinedApi")
    public int getActionBarHeight() {
        // The value is cached after the first successful lookup; if the lookup yields 0 it is
        // resolved again on every call.
        if (mActionBarHeight != 0) {
            return mActionBarHeight;
        }
        // Resolves the theme's actionBarSize attribute and converts its complex dimension into
        // pixels for the current display metrics.
        getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, mTypedValue, true);

        mActionBarHeight = TypedValue.complexToDimensionPixelSize(
                mTypedValue.data, getResources().getDisplayMetrics());

        return mActionBarHeight;
    }

    /*
     * Set up grid view
     */
    private void setupGridView(LayoutInflater inflater) {
        // The placeholder header keeps the first grid rows below the floating header, and it
        // becomes position 0 of the grid. Adding a header makes the grid wrap its adapter in a
        // HeaderViewListAdapter, which getAdapter depends on.
        mPlaceHolderView = inflater.inflate(R.layout.view_header_placeholder, mGridView, false);
        mGridView.addHeaderView(mPlaceHolderView);
        mGridView.setAdapter(new NearbyAdapter(getActivity(), controller));

        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Only when scrolling stops near the end and no refresh is running is more
                        // content requested; the spinner is shown only if controller.onMore
                        // accepts the request.
                        if (mGridView.getLastVisiblePosition() >= (mGridView.getCount() - PRELOAD_OFFSET)) {
                            if (!swipeLayout.isRefreshing()) {
                                if (controller.onMore()) {
                                    swipeLayout.setRefreshing(true);
                                }
                            }
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // posY is the top edge of the first child; it is 0 when the grid has no children.
                int posY = 0;
                if (mGridView != null && mGridView.getChildCount() != 0) {
                    View topChild = mGridView.getChildAt(0);
                    posY = topChild.getTop();
                }

                // Pull-to-refresh is disabled while the first visible child is partly scrolled off
                // the top, so a downward swipe there scrolls the grid instead of refreshing.
                swipeLayout.setEnabled(posY >= 0 ? true : false);

                // An increase in the first visible index means scrolling down: the footer slides
                // away and the arrow is hidden. The arrow is also hidden near the top (first index
                // below 2); for example, going from 8 to 5 shows both, and going from 5 to 1 hides
                // the arrow.
                if (prevVisibleItem != firstVisibleItem) {
                    animateFooter(prevVisibleItem < firstVisibleItem);
                    animateScrollToTop(prevVisibleItem < firstVisibleItem || firstVisibleItem < 2 ? true : false);
                }

                prevVisibleItem = firstVisibleItem;

                // The header follows the scroll offset, but stops at mMinHeaderTranslation; a
                // scrollY of 150 gives -150, while a scrollY of 400 with a minimum of -232 gives
                // -232.
                if (firstVisibleItem != 1) {
                    int scrollY = getScrollY();
                    mHeader.setTranslationY(Math.max(-scrollY, mMinHeaderTranslation));
                }
            }

        });
    }

    /**
     * The result is at most max and at least min. Example: clamp(5, 0, 3) gives 3.
     */
    public static float clamp(float value, float min, float max) {
        return Math.max(Math.min(value, max), min);
    }

    public int getScrollY() {
        // Estimates the grid's scroll offset by assuming that every row above is as tall as the
        // first visible child; for example, position 3, child top -40, child height 200 and
        // placeholder height 300 give 300 + 40 + 600 = 940.
        View c = mGridView.getChildAt(0);
        if (c == null) {
            // An empty grid counts as being at the top.
            return 0;
        }
        int firstVisiblePos = mGridView.getFirstVisiblePosition();
        int scrollY = -c.getTop();

        int headerHeight = 0;
        // The placeholder's height is added only once it has scrolled past, that is when the first
        // visible position is 1 or more.
        if (firstVisiblePos >= 1) {
            headerHeight = mPlaceHolderView.getHeight();
        }

        return headerHeight + scrollY + (firstVisiblePos * c.getHeight());
    }

    /*
     * Animate input box
     */
    public void animateFooter(boolean isScrollingDown) {
        // Called from scroll callbacks, which can still arrive after the fragment has detached, so
        // it runs only while an activity is present.
        if (getActivity() != null) {
            final Animation animation;
            final int visibility;
            if (isScrollingDown) {
                animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
                visibility = View.GONE;
            } else {
                animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
                visibility = View.VISIBLE;
            }
            // The animation runs only when the visibility actually changes, so repeated scroll
            // events in the same direction do not restart it.
            if (bottomBar.getVisibility() != visibility) {
                animation.setFillAfter(true);
                bottomBar.startAnimation(animation);
                bottomBar.setVisibility(visibility);
                animation.setFillAfter(false);
            }
        }
    }

    /*
     * animate scroll-to-top arrow
     */
    public void animateScrollToTop(boolean isScrollingUp) {
        if (getActivity() != null) {
            final Animation animation;
            final int visibility;
            // A true argument hides the arrow and a false argument shows it.
            if (isScrollingUp) {
                animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up2);
                animation.setInterpolator(new AccelerateInterpolator(1.5f));
                visibility = View.GONE;
            } else {
                animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down2);
                animation.setInterpolator(new DecelerateInterpolator(1.5f));
                visibility = View.VISIBLE;
            }
            // Nothing is animated when the arrow is already in the requested state, and then the
            // listener below never fires.
            if (scrollToTop.getVisibility() != visibility) {
                animation.setFillAfter(true);
                scrollToTop.startAnimation(animation);
                scrollToTop.setVisibility(visibility);
                animation.setFillAfter(false);
            }

            // When an animation ends, a hide is posted for 3500 ms later; a shown arrow therefore
            // hides again on its own, and the hide posted after a hide animation finds the arrow
            // already gone and does nothing.
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    scrollToTop.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            animateScrollToTop(true);
                        }
                    }, 3500);
                }
            });

        }
    }

    /*
     * Update content data
     */
    @Override
    public void update(Observable observable, Object data) {
        // The Observer callback can arrive on any thread, so the view work is moved onto the UI
        // thread.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                doUpdate();
            }
        });
    }

    private void doUpdate() {
        boolean isRefreshing = model.isRefreshing();
        // The stored page is replaced and redrawn only when neither paging nor a refresh is in
        // progress; while paging, new items arrive through addChunk.
        if (!controller.isRequestingMoreContents() && !isRefreshing) {
            content = model.getContent();
            if (content != null) {
                showContent(null);
            }
        }
        // The spinner always mirrors the model's refreshing state, including the case where the
        // content was not touched.
        showRefreshing(isRefreshing);
    }

    private void showRefreshing(boolean refreshing) {
        swipeLayout.setRefreshing(refreshing);
    }

    /*
     * Shows the whole content again, or appends the given chunk, through the active filters.
     */
    public void showContent(List<? super NearbyContent> chunk) {
        // With a null chunk the adapter is cleared and all of content is filtered again, which
        // requires content to be non-null; with a chunk, only its items are filtered and appended
        // without clearing.
        NearbyAdapter adapter = getAdapter();
        if (adapter != null) {
            List<? super NearbyContent> items;
            if (chunk != null) {
                items = chunk;
            } else {
                adapter.clear();
                items = content.getContentList();
            }
            filterContent(adapter, items);
        }
    }

    private void filterContent(NearbyAdapter adapter, List<? super NearbyContent> items) {
        // The search text is lowercased with the default locale, like each item's text; an empty
        // search matches every item, because every string contains "".
        final String search = searchBar.getText().toString().toLowerCase(Locale.getDefault());
        for (Object item : items) {
            List<String> filterAs = ((NearbyContent) item).getFilterAs();
            // Filter 1 covers "person", filter 2 covers "thought" and "question", filter 3
            // "events", filter 4 "offers". An item is shown if any of its tags matches an active
            // filter and its shown name or text holds the search text. It is added only if it is
            // one of the four handled types; anything else is silently skipped.
            if (((isFilter1Active && filterAs.contains("person")) || (isFilter2Active && filterAs.contains("thought"))
                    || (isFilter2Active && filterAs.contains("question"))
                    || (isFilter3Active && filterAs.contains("events"))
                    || (isFilter4Active && filterAs.contains("offers")))
                    && shownText(item).toLowerCase(Locale.getDefault()).contains(search)) {
                if (item instanceof NearbyPerson) {
                    adapter.add(item);
                }
                if (item instanceof NearbyMessage) {
                    adapter.add(item);
                }
                if (item instanceof NearbyCorporateMessage) {
                    adapter.add(item);
                }
                if (item instanceof NearbyCorporatePerson) {
                    adapter.add(item);
                }
            }
        }
    }

    /** The name and text that the item's row shows. */
    private static String shownText(Object item) {
        if (item instanceof NearbyPerson) {
            return ((NearbyPerson) item).getFullName();
        }
        if (item instanceof NearbyCorporatePerson) {
            return ((NearbyCorporatePerson) item).getName();
        }
        if (item instanceof NearbyMessage) {
            return ((NearbyMessage) item).getAuthorFullName() + "\n" + ((NearbyMessage) item).getText();
        }
        if (item instanceof NearbyCorporateMessage) {
            return ((NearbyCorporateMessage) item).getAuthorFullName() + "\n" + ((NearbyCorporateMessage) item).getText();
        }
        // Types not handled above get an empty string, which matches only an empty search.
        return "";
    }

    @Override
    public void onDestroy() {
        // Stops the controller's running task and unregisters from the model, so no model update
        // calls into a destroyed fragment.
        controller.cancelTask();
        model.deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The cast requires the host to be a NearbyActivity; the controller starts only when that
        // activity reports that a refresh is due.
        final NearbyActivity nearby = (NearbyActivity) getActivity();
        if (nearby.shouldRefresh()) {
            controller.onStart();
        }
    }

    /*
     * Adds a new chunk of content to the adapter, skipping items already present
     */
    public void addChunk(final NearbyPageContent moreContent) {
        // Runs on the UI thread because the adapter and content are changed here; content must
        // already hold a page.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                List<? super NearbyContent> items = moreContent.getContentList();
                List<? super NearbyContent> allItems = content.getContentList();
                List<? super NearbyContent> toAdd = new ArrayList<NearbyContent>();
                for (Object item : items) {
                    NearbyContent nearbyContent = (NearbyContent) item;
                    // Duplicates are found with contains, so equality on NearbyContent decides;
                    // each new item is also appended to allItems, which skips repeats inside the
                    // same chunk and keeps new items in later full rebuilds.
                    if (!allItems.contains(nearbyContent)) {
                        toAdd.add(nearbyContent);
                        allItems.add(nearbyContent);
                    }
                }
                // Only the new items go through the filters and are appended, so the grid keeps
                // its current scroll position.
                showContent(toAdd);
            }
        });
    }

    public void openChat(String peerId, String fullName, String peerImage) {
        final Intent intent = new Intent(getActivity(), Chat.class);
        intent.putExtra("peerId", peerId);
        intent.putExtra("fullName", fullName);
        intent.putExtra("image", peerImage);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    public void openProfilePage(String peerId, String peerName, String profileImageUrl, boolean isCorporate) {
        final Intent intent = new Intent(getActivity(), NewPeerProfile.class);
        // The profile path is formatted from the signed-in user's id and the peer id; the result
        // comes back to this fragment under request code 10.
        final String profileReference = String.format(Path.USER_PEER_PROFILE_V1, getUserId(), peerId);
        intent.putExtra("profileReference", profileReference);
        intent.putExtra("peerName", peerName);
        intent.putExtra("peerImageUrl", profileImageUrl);
        intent.putExtra("corporate", isCorporate);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, 10);
        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    private static String getUserId() {
        // Reads the user id from the current session of the application singleton.
        return Application.getInstance().getUserSession().getSession().getUserId();
    }

    @Override
    public void onClick(View view) {
        // These are separate checks, not an else-if chain; each view matches at most one of them.
        if (view.equals(scrollToTop)) {
            scrollToTop();
        }
        if (view.equals(searchDelete)) {
            // Clearing the text already fires the text watcher's rebuild, and the explicit call
            // below rebuilds once more.
            searchBar.setText("");
            if (content != null) {
                showContent(null);
            }
        }

        if (view.equals(bottomBar) || view.equals(writeMessage)) {
            startActivity(new Intent(getActivity(), LetItFlyActivity.class));
            getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        }

        if (view.equals(uploadPicture)) {
            final Intent intent = new Intent(getActivity(), LetItFlyActivity.class);
            intent.putExtra(LetItFlyActivity.OPEN_CAMERA, true);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
        }

        // Each filter box flips its own flag and then rebuilds the adapter from the full content.
        if (view.equals(filter1)) {
            isFilter1Active = !isFilter1Active;
            applyFilter(filter1, isFilter1Active);
        }
        if (view.equals(filter2)) {
            isFilter2Active = !isFilter2Active;
            applyFilter(filter2, isFilter2Active);
        }
        if (view.equals(filter3)) {
            isFilter3Active = !isFilter3Active;
            applyFilter(filter3, isFilter3Active);
        }
        if (view.equals(filter4)) {
            isFilter4Active = !isFilter4Active;
            applyFilter(filter4, isFilter4Active);
        }
    }

    private void scrollToTop() {
        NearbyAdapter adapter = getAdapter();
        // Re-setting the adapter lays the grid out again from the beginning, and setSelection(0)
        // then moves it to the first position.
        adapter.notifyDataSetInvalidated();
        mGridView.setAdapter(adapter);
        mGridView.setSelection(0);
    }

    private void applyFilter(RelativeLayout filter, boolean filterState) {
        // Active filters are shown at full opacity and inactive ones at half.
        if (filterState) {
            filter.setAlpha(1f);
        } else {
            filter.setAlpha(0.5f);
        }
        // Like showContent(null): it clears the adapter and refills it from content through the
        // current filters and search text, but only once a page exists.
        if (content != null) {
            NearbyAdapter adapter = getAdapter();
            adapter.clear();
            List<? super NearbyContent> allItems = content.getContentList();
            filterContent(adapter, allItems);
        }
    }

    private NearbyAdapter getAdapter() {
        // Unwraps the HeaderViewListAdapter that the grid creates around NearbyAdapter once
        // setupGridView has added the placeholder header.
        return (NearbyAdapter) ((HeaderViewListAdapter) mGridView.getAdapter()).getWrappedAdapter();
    }

    public void openMessageWall(boolean corporate, String peerId, String messageId, String name, String distanceLabel,
            String messageAuthorProfileImageUrl, int thanks, int comments, String message, Date timestamp,
            String imageUrlThumb, String imageUrlFull, boolean thanked, int distanceMetersLess, int distanceMetersGreater) {
        final Intent intent = new Intent(getActivity(), WallComments.class);
        // The message path is formatted from the user id, the peer id and the message id.
        final String messageReference = String.format(Path.USER_PEER_WALL_MESSAGE, getUserId(), peerId, messageId);

        intent.putExtra("corporate", corporate);
        // Index 0 of the returned array is passed on as the message text and index 1 as the
        // YouTube video id.
        final String[] messageAndVideo = WallMessagePageContent.searchForYoutubeVideoId(message);
        intent.putExtra("wallMessageMessage", messageAndVideo[0]);
        intent.putExtra("wallMessageYoutubeId", messageAndVideo[1]);
        intent.putExtra("wallMessageAuthorName", name);
        intent.putExtra("wallMessageAuthorProfileImage", messageAuthorProfileImageUrl);
        intent.putExtra("wallMessageThanks", thanks);
        intent.putExtra("wallMessageImageUrlThumb", imageUrlThumb);
        intent.putExtra("wallMessageImageUrlFull", imageUrlFull);
        intent.putExtra("wallMessageComments", comments);
        intent.putExtra("wallMessageTimestamp", timestamp);
        intent.putExtra("wallMessageReference", messageReference);
        intent.putExtra("wallMessageThanked", thanked);
        intent.putExtra("distanceLabel", distanceLabel);
        intent.putExtra("distanceMetersLess", distanceMetersLess);
        intent.putExtra("distanceMetersGreater", distanceMetersGreater);
        startActivityForResult(intent, 10);
        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    public void sayThanks(String reference) {
        FlurrySessionHelper.flurryEvent(FlurryEventsId.FLURRY_MESSAGE_THANKS);
        // The analytics event is logged first; the thanks request then goes to the given reference
        // with "/thanks" appended.
        new ThanksTask(getActivity(), reference.concat("/thanks"), FIELD_THANKS).execute(true);
    }

    public void blockPeer(String peerId) {
        String userId = Application.getInstance().getUserSession().getSession().getUserId();
        // The block URL is formatted from the signed-in user's id and the peer id, and it is sent
        // with the "block" action.
        String urlBlock = String.format(Path.USER_BLOCK_PEER, userId, peerId);
        new BlockUnBlockTask(getActivity(), urlBlock, "block").execute(true);
    }

    public void reportContent(String reference) {
        String userId = Application.getInstance().getUserSession().getSession().getUserId();
        String urlReport = String.format(Path.USER_REPORT_CONTENT, userId, reference);
        // The report is sent as a POST with an empty body to a URL built from the user id and the
        // content reference.
        new SendTrivialPayload(getActivity(), urlReport, SendDataTask.Method.POST, "").execute("");
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // firstY is captured from the first touch event only and then kept, so later pulls are
        // measured from that first position; a first touch at exactly 0 is captured again on the
        // next event.
        if (firstY == 0) {  // init first time only
            firstY = event.getY();
        }
        // A pull of more than 200 px below firstY shows the release hint; anything less shows the
        // pull-down hint.
        if ((event.getY() - firstY) > 200) {
            ((NearbyActivity) getActivity()).updateRefreshMessage(getString(R.string.row_header_pulltorefresh_release));
        } else {
            ((NearbyActivity) getActivity()).updateRefreshMessage(getString(R.string.row_header_pulltorefresh_pullDown));
        }
        // Returning false leaves the event to the SwipeRefreshLayout, so the refresh gesture still
        // works.
        return false;
    }
}
