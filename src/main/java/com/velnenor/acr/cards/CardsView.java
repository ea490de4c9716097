/*
 * Shows a one-row horizontal strip of cards under a loading view and keeps it refreshed.
 * refreshCards starts a single-thread scheduled pool that runs CardsLoadAndPopulate at once and
 * then every 30 minutes. Each pass builds a cards-list URL from the user's settings, fetches it,
 * and resolves the cards in AsyncTasks gated by a semaphore. It then hands the list to addCards,
 * which rebuilds the strip on the UI thread, and removes the loading view. mCardList is shared by
 * the pool thread, the AsyncTask threads and destroy. Taps come in through areaClicked, which
 * opens a details screen and remembers the index so later rebuilds scroll back to it.
 */
package com.velnenor.acr.cards;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.velnenor.acr.Config;
import com.velnenor.acr.R;
import com.velnenor.acr.contributordetails.ContributorActivity;
import com.velnenor.acr.flix.HorizontalFlixListCards;
import com.velnenor.acr.models.Card;
import com.velnenor.acr.models.CardObjectData;
import com.velnenor.acr.models.Cards;
import com.velnenor.acr.models.DrawerItem;
import com.velnenor.acr.programdetails.ProgramDetailsActivity;
import com.velnenor.acr.settings.Settings;
import com.velnenor.flix.components.Component;
import com.velnenor.flix.components.Scene;
import com.velnenor.flix.components.viewwrapper.ViewWrapper;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.models.ServerApis;
import com.velnenor.trackidcommon.util.ListUtils;
import com.velnenor.trackidcommon.util.ServerApiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class CardsView extends Component implements CardAdapter.AreaClickListener {

    /**
     * Id given to the inflated loading view.
     */
    private static final int localProgressbarId = 1;

    private final CardAdapter mAdapter;

    private ScheduledThreadPoolExecutor mPool;

    /**
     * Loading overlay. It is set to null on the UI thread after the first pass that gets a card
     * list removes it.
     */
    ViewWrapper mLoadingViewWrapper;

    /**
     * Each pass replaces this list, AsyncTask threads add to it, and destroy clears it. It is
     * therefore volatile and wrapped as a synchronized list.
     */
    private volatile List<Card> mCardList;

    private final float mAspect;

    private HorizontalFlixListCards mHorizontalList;

    /**
     * Card height in pixels. Multiplied by mAspect, it also gives each card's width.
     */
    private float heightOfCards;

    /**
     * Index the strip scrolls to on every rebuild. It starts at 1 and becomes the index of the
     * last tapped card that opened a screen.
     */
    private int mPosition = 1;

    public CardsView(final Scene scene) {
        super(scene);
        mAdapter = new CardAdapter(scene.getContext(), this);
        Resources res = scene.getContext().getResources();
        int mEntryVerticalSpacing = res.getDimensionPixelSize(R.dimen.space_between_images);
        int mEntryHorizontalSpacing = res.getDimensionPixelSize(R.dimen.space_between_images);
        int mMarginSide = 0;
        // Both integers are cast to float before dividing. For example, 3 and 2 give 1.5 rather
        // than the integer 1.
        mAspect = (float)res.getInteger(R.integer.on_tv_image_aspect_width)
                / res.getInteger(R.integer.on_tv_image_aspect_height);
        int alignmentHorizontal = 0;
        // The integer is a percentage, so 40 gives 0.4. The cards take that share of the larger
        // screen side: with height 1080 and width 1920, the height becomes 1920 × 0.4 = 768.
        float partOfScreenForCards = (float)res.getInteger(R.integer.part_of_screen_that_cards_use)/100;
        heightOfCards = scene.getHeight() * partOfScreenForCards;
        if (scene.getHeight() < scene.getWidth()) {
            heightOfCards = scene.getWidth() * partOfScreenForCards;
        }
        int rows = 1;
        mHorizontalList = new HorizontalFlixListCards(scene, mAspect,
                mEntryHorizontalSpacing,
                mEntryVerticalSpacing, mMarginSide, rows, alignmentHorizontal, heightOfCards);

        mHorizontalList.setSize(scene.getWidth(), heightOfCards);
        addChild(mHorizontalList);

        View loadingView = LayoutInflater.from(scene.getContext())
                .inflate(R.layout.loading_view, null, false);
        loadingView.setId(localProgressbarId);
        mLoadingViewWrapper = new ViewWrapper(scene, loadingView);
        addChild(mLoadingViewWrapper);
    }

    /**
     * Refreshes (or starts to refresh if not already) the cards that should be showing. Async but
     * does not return anything, cards are added when fetched from server through addCards
     */
    public void refreshCards() {
        //Load cards in the background
        if (mPool == null || mPool.isTerminated() || mPool.isTerminating()) {
            // A missing or shutting-down pool is replaced by one that runs at once and then every
            // 30 minutes. Otherwise an extra pass is queued on the same single thread, after any
            // pass already running.
            mPool = new ScheduledThreadPoolExecutor(1);
            mPool.scheduleAtFixedRate(new CardsLoadAndPopulate(),
                    0,
                    30,
                    TimeUnit.MINUTES);
        } else {
            //Someone called this method even though already running in the background --> refresh
            //now
            mPool.execute(new CardsLoadAndPopulate());
        }
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        // Children are resized after this component so they can take its new size. The loading
        // wrapper is skipped once it has been removed.
        mHorizontalList.setSizeToParent();
        if (mLoadingViewWrapper != null) {
            mLoadingViewWrapper.setSizeToParent();
        }
    }

    @Override
    public void areaClicked(int cardIndex, CardObjectData cardObjectData) {
        Intent intent = null;

        // The listener is attached only when the target link has an href and a type, so type is
        // non-empty here. Screens are chosen by the type's prefix. Other types open nothing and
        // leave mPosition unchanged.
        final Link targetLink = cardObjectData.getTargetLink();
        if (targetLink != null) {
            if (targetLink.type.startsWith("application/com.sony.acr.contributor")) {
                intent = new Intent(mScene.getContext(), ContributorActivity.class);
                intent.putExtra("top_level_activity_id",
                        DrawerItem.DrawerId.DRAWER_TVGUIDE);
            } else if (targetLink.type.startsWith("application/com.sony.acr.work")
                    || targetLink.type.startsWith("application/com.sony.acr.tvprogram")
                    || targetLink.type.startsWith("application/com.sony.acr.series")) {
                intent = new Intent(mScene.getContext(), ProgramDetailsActivity.class);
                intent.putExtra("top_level_activity_id",
                        DrawerItem.DrawerId.DRAWER_TVGUIDE);
                // Airing extras are added only when there is a channel link. In that case start
                // and end must parse as numbers, or NumberFormatException is thrown.
                final Link channel = cardObjectData.getChannelLink();
                if (channel != null) {
                    intent.putExtra("CHANNEL_IMAGE_LINK", channel.image);
                    intent.putExtra("AIRING_START",
                            Long.parseLong(cardObjectData.getStart()));
                    intent.putExtra("AIRING_END",
                            Long.parseLong(cardObjectData.getEnd()));
                    intent.putExtra("AIRING_CHANNEL_LINK",
                            channel.href);
                    intent.putExtra("AIRING_CHANNEL",
                            channel.label);
                }
            }
            if (intent != null) {
                intent.putExtra("URL_KEY", targetLink.href);
                intent.putExtra("URL_CONTENT_TYPE_KEY", targetLink.type);
                // Stored before launching so that the next addCards call scrolls back to the
                // tapped card.
                mPosition = cardIndex;
                mScene.getContext().startActivity(intent);
            }
        }
    }

    public void destroy() {
        if (mPool != null) {
            // shutdownNow interrupts a running pass, which then returns without posting cards, and
            // returns the queued tasks, including the periodic one.
            List<Runnable> list = mPool.shutdownNow();
            if (!ListUtils.isEmpty(list)) {
                for (Runnable r : list) {
                    mPool.remove(r);
                }
            }
            mPool = null;
        }

        // A non-empty list is cleared and the field nulled, so AsyncTasks that read mCardList
        // afterwards skip adding. An empty list is left in place.
        if (!ListUtils.isEmpty(mCardList)) {
            mCardList.clear();
            mCardList = null;
        }
        mAdapter.clear();
        // Each item's descendants are cleared before the items are dropped, and this component's
        // own children are cleared after that.
        Iterator<Component> iterator = mHorizontalList.getIterator();
        while (iterator.hasNext()) {
            Component comp = iterator.next();
            comp.clearAllDescendants();
        }
        mHorizontalList.clearItems();
        clearAllDescendants();
    }

    public void addCards(final List<Card> cardList) {
        // The adapter and the strip are changed only on the UI thread. The captured list is read
        // when the runnable runs, not when it is posted.
        mScene.getView().post(new Runnable() {
            @Override
            public void run() {
                mHorizontalList.clearItems();
                mAdapter.clear();
                mAdapter.addAll(cardList);
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    final Card c = mAdapter.getItem(i);
                    // A new view is made for every card and sized mAspect × heightOfCards. For
                    // example, a height of 768 with aspect 1.5 gives a width of 1152.
                    final View v = mAdapter.getView(i, null, null);
                    final ViewWrapper viewWrapper = new ViewWrapper(mScene, v,
                            mAspect * heightOfCards,
                            heightOfCards);
                    viewWrapper.setSize(mAspect * heightOfCards, heightOfCards);
                    mHorizontalList.addItem(viewWrapper);
                    // Populated once in the window: the card's rating is fetched only then.
                    mAdapter.populateCard(v, c);
                    // Called after every added card, so the list scrolls to mPosition using the
                    // items present at that point in the loop.
                    mHorizontalList.setCurrentPosition(mPosition);
                }
            }
        });
    }

    /**
     * One load pass, run on the pool thread.
     */
    private class CardsLoadAndPopulate implements Runnable {

        @Override
        public void run() {
            String providerId = Settings.getUserProviderId(mScene.getContext());

            // With no provider id or no server API table, the pass does nothing and the loading
            // view stays.
            if (!TextUtils.isEmpty(providerId)) {
                ServerApis apis = ServerApiManager.getServerApis();
                if (apis != null) {
                    String url = apis
                            .getUri("application/com.sony.acr.cardslist+json", "providerid",
                                    providerId,
                                    "lang", Settings.getUserLanguage(), "limit",
                                    String.valueOf(Config.CARDS_LIMIT),
                                    "utcOffset",
                                    Settings.getUtcOffset()).toString();
                    final Cards cards = Cards.fetchCardList(Uri.parse(url));
                    // Each pass gets a new list, so AsyncTasks from an earlier pass never add to
                    // this one.
                    mCardList = Collections.synchronizedList(new ArrayList<Card>());
                    if (cards != null) {
                        // Starts with one permit per card. Each loop step takes a permit before
                        // starting a task, and each task gives it back in onPostExecute. The final
                        // acquire of all N permits then waits for all N tasks. With 3 cards: 3
                        // permits, 0 after the loop, then acquire(3) blocks until 3 releases.
                        final Semaphore semaphore = new Semaphore(cards.getNumberOfCards());
                        try {
                            for (int i = 0; i < cards.getNumberOfCards(); i++) {
                                semaphore.acquire();
                                new AsyncTask<Integer, Void, Void>() {

                                    @Override
                                    protected Void doInBackground(Integer... params) {
                                        // Runs on an AsyncTask background thread. Null cards are
                                        // skipped, so the list can be shorter than the card count,
                                        // and its order is the order the tasks add to it.
                                        Card card = cards.getCard(params[0]);
                                        if (card != null) {
                                            List<Card> list = mCardList;
                                            if (list != null) {
                                                list.add(card);
                                            }
                                        }
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void result) {
                                        // onPostExecute runs on the main thread. The permit is
                                        // returned even when getCard gave null.
                                        semaphore.release();
                                    }
                                }.execute(i);
                            }
                            //Wait for all async tasks to finish
                            semaphore.acquire(cards.getNumberOfCards());
                        } catch (InterruptedException e) {
                            // Restores the interrupt flag and returns without posting cards or
                            // removing the loading view.
                            Thread.currentThread().interrupt();
                            return;
                        }

                        // After an interrupt, such as destroy's shutdownNow, nothing is posted.
                        addCards(mCardList);
                        //Remove the loading view
                        if (mLoadingViewWrapper != null) {
                            // Posted after the addCards runnable, so the cards are placed before
                            // the overlay goes. The field is nulled in the runnable, so later
                            // passes skip this step.
                            View v = mScene.getView();
                            if (v != null) {
                                v.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mLoadingViewWrapper.removeFromScene();
                                        mLoadingViewWrapper = null;
                                        mScene.invalidate();
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
    }
}
