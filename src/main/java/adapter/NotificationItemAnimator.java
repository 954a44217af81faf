package adapter;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Item animator of the main list: the default add, remove and move animations.
 */
public class NotificationItemAnimator extends DefaultItemAnimator {
}
