/*
 * Checks that ExhibitionPresenter follows the lifecycle of the view it is attached to. A stub view
 * backed by a LifecycleRegistry is attached and resumed, a PublishSubject is composed through
 * bindToLifecycle, and values emitted before ON_DESTROY reach the subscriber while later ones do
 * not, with isViewActive turning false.
 */
package com.beldanex.fans.biz.exhibition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import com.beldanex.fans.biz.exhibition.contract.ExhibitionContract;
import com.beldanex.fans.biz.exhibition.presenter.ExhibitionPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.subjects.PublishSubject;

/**
 * The exhibition presenter follows its view's lifecycle: results reach the view while it
 * is alive and are dropped, with the view released, once it is destroyed.
 */
@RunWith(RobolectricTestRunner.class)
public class ExhibitionPresenterTest {

    /**
     * A minimal view whose lifecycle the test moves by hand through the registry.
     */
    static class StubView implements ExhibitionContract.View {
        final LifecycleRegistry lifecycle = new LifecycleRegistry(this);

        @NonNull
        @Override
        public Lifecycle getLifecycle() {
            return lifecycle;
        }

        @Override
        public boolean isActive() {
            // True from CREATED through RESUMED; after ON_DESTROY the state is DESTROYED, which is
            // below CREATED, so it reports false.
            return lifecycle.getCurrentState().isAtLeast(Lifecycle.State.CREATED);
        }
    }

    @Test
    public void resultsReachTheViewOnlyWhileItLives() {
        StubView view = new StubView();
        ExhibitionContract.Presenter presenter = new ExhibitionPresenter();
        presenter.onViewAttach(view);
        // ON_RESUME on a fresh registry moves it through CREATED and STARTED up to RESUMED.
        view.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        assertTrue(presenter.isViewActive());

        List<String> received = new ArrayList<>();
        PublishSubject<String> results = PublishSubject.create();
        // Values pass only through the presenter's lifecycle binding, so the destroy event is what
        // stops them.
        results.compose(presenter.<String>bindToLifecycle()).subscribe(received::add);
        results.onNext("first");

        view.lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        // Emitted after ON_DESTROY, so the binding must drop it and received stays at one entry.
        results.onNext("after destroy");

        assertFalse(presenter.isViewActive());
        assertEquals(1, received.size());
        assertEquals("first", received.get(0));
    }
}
