package app.sharedmodule;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.user.UserSlot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** The share-link path address|name|slot|desc^icon^name2^desc2^icon2, as a share intent carries it. */
@RunWith(RobolectricTestRunner.class)
public class SharedModuleInfoTest {

    private static SharedModuleInfo parse(String path) {
        return SharedModuleInfo.Companion.fromUri(Uri.parse("seed://share/" + path));
    }

    @Test
    public void readsTheFieldsAndTheExtrasThatArePresent() {
        assertEquals(new SharedModuleInfo("00:11:22:33:44:55", "Kitchen lamp", UserSlot.USER, "By the door", "kettle",
                        "Hood", "Over the stove", "hood"),
                parse("00%3A11%3A22%3A33%3A44%3A55%7CKitchen+lamp%7C2%7CBy%20the%20door%5Ekettle%5EHood%5EOver%20the%20stove%5Ehood"));
        // Empty icons and missing trailing extras are left unset; empty texts stay empty.
        assertEquals(new SharedModuleInfo("AA:BB", "Hall", UserSlot.GUEST, "", null, "Second", null, null),
                parse("AA%3ABB%7CHall%7C3%7C%5E%5ESecond"));
        // No extras at all, and trailing empty fields, are fine.
        assertEquals(new SharedModuleInfo("AA:BB", "Hall", UserSlot.ADMIN, null, null, null, null, null),
                parse("AA%3ABB%7CHall%7C1%7C"));
    }

    @Test
    public void refusesLinksItCannotRead() {
        StringBuilder tooLong = new StringBuilder("AA%7CHall%7C1%7C");
        while (tooLong.length() <= 5010) tooLong.append("x"); // over 5000 once decoded
        String[] unreadable = {"", "AA%7CHall", "AA%7CHall%7C4", "AA%7CHall%7C12", "AA%7CHall%7Cx", tooLong.toString()};
        for (String path : unreadable) {
            try {
                parse(path);
                fail("read " + path);
            } catch (IllegalArgumentException expected) {
                // NumberFormatException (the non-digit slot) is one too.
            }
        }
    }
}
