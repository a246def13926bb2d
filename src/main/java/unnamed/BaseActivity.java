package unnamed;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/** The Activity that hosts the Dart side: it holds its channels by name, so that the Dart side reaches them. */
public class BaseActivity extends Activity {
    public final Map<String, PlatformChannel> channels = new HashMap<>();

    /** Creates the channel of that name. */
    public final PlatformChannel channel(String name) {
        PlatformChannel channel = new PlatformChannel();
        channels.put(name, channel);
        return channel;
    }
}
