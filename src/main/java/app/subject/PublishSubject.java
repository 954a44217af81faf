/*
 * Broadcasts each received value to the observers subscribed at that moment, keeping them in an
 * array that add and remove replace by compare-and-set. Identity sentinels mark the state: EMPTY
 * means terminated, and TERMINATED means no subscribers. Terminal signals swap in EMPTY and notify
 * the observers taken out, while later subscribers get the stored error or completion replayed.
 */
package app.subject;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class PublishSubject<T> extends AbstractSubject<T> {

    final AtomicReference<PublishSubscription[]> observers;

    @SuppressWarnings("rawtypes")
    static final PublishSubscription[] EMPTY = new PublishSubscription[0];

    @SuppressWarnings("rawtypes")
    static final PublishSubscription[] TERMINATED = new PublishSubscription[0];

    /**
     * Written before the terminal swap so that later subscribers see the error; null here means
     * the subject completed.
     */
    Throwable error;

    PublishSubject() {
        observers = new AtomicReference<>(TERMINATED);
    }

    public static <T> PublishSubject<T> create() {
        return new PublishSubject<T>();
    }

    /**
     * Copy-on-write append: with two subscribers, the new array has three slots and ps goes last.
     * Returning false means the subject has terminated.
     */
    boolean add(PublishSubscription ps) {
        for (; ; ) {
            PublishSubscription[] a = observers.get();
            if (a == EMPTY) {
                return false;
            }

            int n = a.length;
            @SuppressWarnings("unchecked") PublishSubscription[] b = new PublishSubscription[n + 1];
            System.arraycopy(a, 0, b, 0, n);
            b[n] = ps;

            if (observers.compareAndSet(a, b)) {
                return true;
            }
        }
    }

    /**
     * Looks ps up by identity; if ps is absent, the array is left untouched.
     */
    @SuppressWarnings("unchecked")
    void remove(PublishSubscription ps) {
        for (; ; ) {
            PublishSubscription[] a = observers.get();
            if (a == TERMINATED || a == EMPTY) {
                return;
            }

            int n = a.length;
            int j = -1;
            for (int i = 0; i < n; i++) {
                if (a[i] == ps) {
                    j = i;
                    break;
                }
            }

            if (j < 0) {
                return;
            }

            PublishSubscription[] b;

            // When the last subscriber leaves, the shared no-subscriber sentinel is restored.
            if (n == 1) {
                b = TERMINATED;
            } else {
                b = new PublishSubscription[n - 1];

                // Copies around index j: with n 3 and j 1, a[0] goes to b[0] and a[2] to b[1].
                System.arraycopy(a, 0, b, 0, j);
                System.arraycopy(a, j + 1, b, j, n - j - 1);
            }

            if (observers.compareAndSet(a, b)) {
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onError(Throwable t) {
        ObjectHelper.requireNonNull(t, "onError called with null. Null values are generally not allowed in 2.x operators and sources.");
        // Once terminated, the error goes to the global RxJava error handler instead of to
        // observers.
        PublishSubscription[] a = observers.get();
        if (a == EMPTY) {
            RxJavaPlugins.onError(t);
            return;
        }

        error = t;

        // getAndSet hands the current subscribers to this call and terminates the subject in the
        // same atomic step.
        for (PublishSubscription ps : observers.getAndSet(EMPTY)) {
            ps.onError(t);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onComplete() {
        PublishSubscription[] a = observers.get();
        if (a == EMPTY) {
            return;
        }

        for (PublishSubscription ps : observers.getAndSet(EMPTY)) {
            ps.onComplete();
        }
    }

    @Override
    public void onSubscribe(Disposable s) {
        if (observers.get() == EMPTY) {
            s.dispose();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onNext(Object t) {
        ObjectHelper.requireNonNull(t, "onNext called with null. Null values are generally not allowed in 2.x operators and sources.");

        // Iterates a snapshot of the array; once terminated it is the zero-length EMPTY, so
        // nothing is sent.
        for (PublishSubscription ps : observers.get()) {
            ps.onNext(t);
        }
    }

    @Override
    protected void subscribeActual(Observer observer) {

        // If the observer disposes inside onSubscribe, remove cannot find it yet, so the check
        // after add removes it.
        PublishSubscription ps = new PublishSubscription(observer, this);
        observer.onSubscribe(ps);
        if (add(ps)) {
            if (ps.isDisposed()) {
                remove(ps);
            }
        } else {
            // The subject has terminated, so the stored error is replayed, or completion when no
            // error was stored.
            Throwable ex = error;
            if (ex != null) {
                observer.onError(ex);
            } else {
                observer.onComplete();
            }
        }
    }

    /**
     * Wraps the actual observer and removes itself from the subject's
     * observers array when disposed.
     */
    static final class PublishSubscription extends AtomicBoolean implements Disposable {

        /**
         * The actual subscriber.
         */
        final Observer downstream;

        /**
         * The subject state.
         */
        final PublishSubject parent;

        /**
         * Constructs a PublishSubscription, wraps the actual subscriber and the state.
         *
         * @param actual  the actual subscriber
         * @param parent the parent PublishSubject object
         */
        PublishSubscription(Observer actual, PublishSubject parent) {
            this.downstream = actual;
            this.parent = parent;
        }

        /**
         * Each downstream signal is dropped once the flag is set by dispose.
         */
        public void onComplete() {
            if (!get()) {
                downstream.onComplete();
            }
        }

        /**
         * An error for a disposed observer is routed to the global RxJava error handler rather
         * than being lost.
         */
        public void onError(Throwable t) {
            if (get()) {
                RxJavaPlugins.onError(t);
            } else {
                downstream.onError(t);
            }
        }

        public void onNext(Object t) {
            if (!get()) {
                downstream.onNext(t);
            }
        }

        @Override
        public boolean isDisposed() {
            return get();
        }

        @Override
        public void dispose() {
            // The compare-and-set ensures that only the first dispose call removes this
            // subscription from the parent.
            if (compareAndSet(false, true)) {
                parent.remove(this);
            }
        }
    }
}
