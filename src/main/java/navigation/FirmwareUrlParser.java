package navigation;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Reads the firmware download address from the "object" of a firmware check answer.
 */
public abstract class FirmwareUrlParser {

    private static final String KEY_URL = "url";

    public static String parseDownloadUrl(JSONObject object) throws JSONException, MalformedURLException {
        return new URL(object.getString(KEY_URL)).toString();
    }
}
