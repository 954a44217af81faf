package app.scheduler;

import io.reactivex.plugins.RxJavaPlugins;
import java.util.concurrent.Callable;
import io.reactivex.internal.schedulers.ComputationScheduler;
import io.reactivex.internal.schedulers.IoScheduler;
import io.reactivex.internal.schedulers.NewThreadScheduler;
import io.reactivex.internal.schedulers.SingleScheduler;
import sched.trampoline.TrampolineScheduler;
import io.reactivex.Scheduler;

public abstract class Schedulers {

    /**
     * Static fields initialize in declaration order when this class loads. Each supplier reads a
     * holder class, so a scheduler object is built only when its supplier's call() first runs.
     */
    static final Scheduler ioScheduler = RxJavaPlugins.initIoScheduler(new IoSupplier());
    static final Scheduler computationScheduler = RxJavaPlugins.initComputationScheduler(new ComputationSupplier());
    static final Scheduler newThreadScheduler = RxJavaPlugins.initNewThreadScheduler(new NewThreadSupplier());
    /**
     * The trampoline instance is taken directly, with no init hook and no supplier.
     */
    static final Scheduler trampolineScheduler = TrampolineScheduler.getInstance();
    static final Scheduler singleScheduler = RxJavaPlugins.initSingleScheduler(new SingleSupplier());

    /**
     * Returns the shared IO scheduler, passed through the installed hook.
     */
    public static Scheduler io() {
        return RxJavaPlugins.onIoScheduler(ioScheduler);
    }

    /**
     * Returns the shared computation scheduler, passed through the installed hook.
     */
    public static Scheduler computation() {
        return RxJavaPlugins.onComputationScheduler(computationScheduler);
    }

    /**
     * Returns the shared new-thread scheduler, passed through the installed hook.
     */
    public static Scheduler newThread() {
        return RxJavaPlugins.onNewThreadScheduler(newThreadScheduler);
    }

    /**
     * Returns the holder's scheduler. The first call loads IoHolder, which creates the
     * IoScheduler.
     */
    static final class IoSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return IoHolder.scheduler;
        }
    }

    static final class ComputationSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return ComputationHolder.scheduler;
        }
    }

    static final class NewThreadSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return NewThreadHolder.scheduler;
        }
    }

    static final class SingleSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return SingleHolder.scheduler;
        }
    }

    // Holders defer creating each scheduler until its supplier is first called.
    abstract static class IoHolder {
        /**
         * The JVM initializes a holder class once and thread-safely, on its first access, so every
         * caller gets the same instance.
         */
        static final Scheduler scheduler = new IoScheduler();
    }

    abstract static class ComputationHolder {
        static final Scheduler scheduler = new ComputationScheduler();
    }

    abstract static class NewThreadHolder {
        static final Scheduler scheduler = new NewThreadScheduler();
    }

    abstract static class SingleHolder {
        static final Scheduler scheduler = new SingleScheduler();
    }
}
