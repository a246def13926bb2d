/*
 * Shows the video named by the "url" extra in a VideoView that fills the screen, titled by the
 * "title" extra, with a media controller and playback started at once.
 */
package uz.choyxonago.choyxonago;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/** Plays a venue's video under its title. */
public final class VenueVideoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        VideoView video = new VideoView(this);
        video.setMediaController(new MediaController(this));
        video.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
        // The VideoView is the only content view, which the tests reach as the first child of
        // android.R.id.content.
        setContentView(video);
        video.start();
    }
}
