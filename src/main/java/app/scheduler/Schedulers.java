package app.scheduler;

import app.plugins.ErrorHandler;
import java.util.concurrent.Callable;
import sched.trampoline.ComputationScheduler;
import sched.trampoline.IoScheduler;
import sched.trampoline.NewThreadScheduler;
import sched.trampoline.SingleScheduler;
import sched.trampoline.TrampolineScheduler;
import app.reactive.Scheduler;

public abstract class Schedulers {

    /**
     * Static fields initialize in declaration order when this class loads. Each supplier reads a
     * holder class, so a scheduler object is built only when its supplier's call() first runs.
     */
    static final Scheduler ioScheduler = ErrorHandler.initIoScheduler(new IoSupplier());
    static final Scheduler computationScheduler = ErrorHandler.initComputationScheduler(new ComputationSupplier());
    static final Scheduler newThreadScheduler = ErrorHandler.initNewThreadScheduler(new NewThreadSupplier());
    /**
     * The trampoline instance is taken directly, with no init hook and no supplier.
     */
    static final Scheduler trampolineScheduler = TrampolineScheduler.getInstance();
    static final Scheduler singleScheduler = ErrorHandler.initSingleScheduler(new SingleSupplier());

    /**
     * Returns the shared computation scheduler, passed through the installed hook.
     */
    public static Scheduler io() {
        return ErrorHandler.onComputationScheduler(computationScheduler);
    }

    /**
     * Returns the shared new-thread scheduler, passed through the installed hook.
     */
    public static Scheduler computation() {
        return ErrorHandler.onNewThreadScheduler(newThreadScheduler);
    }

    /**
     * Returns the shared IO scheduler, passed through the installed hook.
     */
    public static Scheduler newThread() {
        return ErrorHandler.onIoScheduler(ioScheduler);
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
