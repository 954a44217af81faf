package app.rx;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import io.reactivex.FlowableSubscriber;
import io.reactivex.internal.subscriptions.SubscriptionHelper;
import io.reactivex.internal.util.AppendOnlyLinkedArrayList;
import io.reactivex.internal.util.NotificationLite;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Thread-safe wrapper for a Subscriber that serializes all signals.
 * Ensures events are delivered in a consistent order even when emitted from multiple threads.
 * Provides options to delay error delivery until all onNext signals have been sent.
 */
public final class SerializedSubscriber implements FlowableSubscriber, Subscription {

    /**
     * Subscriber receiving serialized events
     */
    final Subscriber downstream;

    /**
     * Indicates whether error delivery should be delayed until all onNext signals are sent
     */
    final boolean delayError;

    /**
     * The upstream Subscription controlling backpressure
     */
    Subscription upstream;

    /**
     * True when an emitter is actively delivering events
     */
    boolean emitting;

    /**
     * Queue holding events when delivery would cause reentrancy
     */
    AppendOnlyLinkedArrayList queue;

    /**
     * Indicates whether terminal event has been received
     */
    volatile boolean done;

    /**
     * Creates serialized wrapper with immediate error delivery
     * @param downstream The subscriber receiving serialized events
     */
    public SerializedSubscriber(Subscriber downstream) {
        this(downstream, false);
    }

    /**
     * Creates serialized wrapper with configurable error delivery
     * @param downstream The subscriber receiving serialized events
     * @param delayError Whether to delay error delivery until all onNext signals are sent
     */
    public SerializedSubscriber(Subscriber downstream, boolean delayError) {
        this.downstream = downstream;
        this.delayError = delayError;
    }

    /**
     * Handles error signals in a thread-safe manner.
     * Implements either immediate or delayed error delivery based on configuration.
     * Errors arriving after termination go to the global error handler.
     * @param throwable The error to deliver
     */
    @Override
    public void onError(Throwable throwable) {
        // Unlocked read of the volatile flag. Once terminated, the throwable goes to
        // RxJavaPlugins.onError and never reaches downstream.
        if (done) {
            RxJavaPlugins.onError(throwable);
            return;
        }
        // Stays true only if another thread set done between the unlocked check and the lock. In
        // that case the error goes to RxJavaPlugins.onError as well.
        boolean undeliverable = true;
        synchronized (this) {
            if (!done) {
                if (emitting) {
                    // done is set while queuing, so later signals are refused. The thread that is
                    // emitting delivers this error when it drains.
                    done = true;
                    AppendOnlyLinkedArrayList buffered = queue;
                    if (buffered == null) {
                        buffered = new AppendOnlyLinkedArrayList(4);
                        queue = buffered;
                    }
                    Object object = NotificationLite.error(throwable);
                    // delayError picks which queue method, add or setFirst, takes the error.
                    if (delayError) {
                        buffered.add(object);
                    } else {
                        buffered.setFirst(object);
                    }
                    return;
                }
                done = true;
                undeliverable = false;
                emitting = true;
            }
        }
        if (undeliverable) {
            RxJavaPlugins.onError(throwable);
            return;
        }
        // Called outside the lock so downstream can call back in without deadlock. emitting stays
        // true, so nothing is delivered after this.
        downstream.onError(throwable);
    }

    /**
     * Signals completion in a thread-safe manner.
     * Ensures completion is only delivered after all other queued events.
     */
    @Override
    public void onComplete() {
        // While another thread is emitting, completion is only queued, and done is set here only
        // on the direct path.
        if (done) {
            return;
        }
        synchronized (this) {
            if (done) {
                return;
            }
            if (emitting) {
                AppendOnlyLinkedArrayList buffered = queue;
                if (buffered == null) {
                    buffered = new AppendOnlyLinkedArrayList(4);
                    queue = buffered;
                }
                buffered.add(NotificationLite.complete());
                return;
            }
            done = true;
            emitting = true;
        }
        // emitting is left true, so a later onNext-style call gets queued and never delivered
        // directly.
        downstream.onComplete();
    }

    /**
     * Cancels the subscription to the upstream source.
     * Propagates cancellation immediately without waiting for queued events.
     */
    @Override
    public void cancel() {
        upstream.cancel();
    }

    /**
     * Delivers next value in a thread-safe manner.
     * Implements queuing to handle reentrant emissions.
     * @param object The value to deliver
     */
    @Override
    public void onNext(Object object) {
        if (done) {
            return;
        }
        // Cancelling first stops further upstream items before the null is turned into an error
        // through onError.
        if (object == null) {
            upstream.cancel();
            this.onError(new NullPointerException("onNext called with null. Null values are generally not allowed in 2.x operators and sources."));
            return;
        }
        synchronized (this) {
            if (done) {
                return;
            }
            if (emitting) {
                AppendOnlyLinkedArrayList buffered = queue;
                if (buffered == null) {
                    buffered = new AppendOnlyLinkedArrayList(4);
                    queue = buffered;
                }
                buffered.add(NotificationLite.next(object));
                return;
            }
            emitting = true;
        }
        // Delivered outside the lock. drainQueue then replays what other threads queued meanwhile.
        downstream.onNext(object);
        drainQueue();
    }

    /**
     * Drains any queued events in a thread-safe manner.
     * Continues until the queue is empty or a terminal event has been delivered.
     */
    void drainQueue() {
        AppendOnlyLinkedArrayList buffered;
        do {
            // The queue is taken under the lock and replayed outside it. The loop stops when
            // buffered.accept returns true or nothing more was queued.
            synchronized (this) {
                buffered = queue;
                if (buffered == null) {
                    // emitting is cleared only here, under the lock, so no second emitter can
                    // start while items remain queued.
                    emitting = false;
                    return;
                }
                queue = null;
            }
        } while (!buffered.accept(downstream));
    }

    /**
     * Initiates the subscription to the upstream source.
     * @param subscription The Subscription to the upstream source
     */
    @Override
    public void onSubscribe(Subscription subscription) {
        // Only a subscription accepted by SubscriptionHelper.validate is stored and makes downstream see this
        // wrapper.
        if (SubscriptionHelper.validate(upstream, subscription)) {
            upstream = subscription;
            downstream.onSubscribe(this);
        }
    }

    /**
     * Requests more data from the upstream source.
     * @param n The number of items to request
     */
    @Override
    public void request(long n) {
        // Requests and cancel pass straight to upstream without taking the lock.
        upstream.request(n);
    }

}
