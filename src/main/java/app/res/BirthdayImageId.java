/*
 * Re-exposes the img_birthday view id from the generated R class as a static field.
 */
package app.res;

import io.dradetia.seed.R;

public abstract class BirthdayImageId {

    public static final int value = R.id.img_birthday;

}
