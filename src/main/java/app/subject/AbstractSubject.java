package app.subject;

import app.reactive.ModuleObservable;
import app.reactive.Observer;

/**
 * Both an observable and an observer, so it can be subscribed to and also fed values.
 */
public abstract class AbstractSubject extends ModuleObservable implements Observer {

}
