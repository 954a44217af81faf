/*
 * Lets one object receive values as an Observer and also emit them.
 */
package app.subject;

import io.reactivex.Observable;
import io.reactivex.Observer;

public abstract class AbstractSubject<T> extends Observable<T> implements Observer<T> {

}
