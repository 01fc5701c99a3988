/*
 * Checks that an image download that fails leaves an ImageView's existing drawable in place and
 * still hides the progress bar. setUp starts a local HTTP server on a free port that answers every
 * path with 404, and keeps its base URL. The test loads an image from that server and runs the
 * main looper until the progress bar is gone. It then checks the placeholder is still shown and
 * that a direct download of the same URL gives null. tearDown stops the server after each test.
 */
package com.alteria.utils.bitmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageFetcherTest {

    private HttpServer mServer;
    private String mBase;

    /** A server that has no images: every path answers 404. */
    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, so parallel runs do not clash; backlog 0 takes
        // the default.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        mServer.start();
        // The real port is only known after binding, so it is read back from the server.
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    @Test
    public void failedUrlLeavesViewAsItWas() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImageFetcher fetcher = new ImageFetcher(app, 10, 10);
        fetcher.setImageCache(new ImageCache(app, "restoImage"));
        ImageView view = new ImageView(app);
        ColorDrawable placeholder = new ColorDrawable(0xff00ff00);
        view.setImageDrawable(placeholder);
        ProgressBar progress = new ProgressBar(app);

        fetcher.loadImage(mBase + "/missing.png", view, progress);
        // Runs the UI thread's queue until the progress bar is hidden.
        for (int i = 0; i < 500 && progress.getVisibility() != View.GONE; i++) {
            // The sleep gives the background download time to finish; idle then runs whatever it
            // posted to the main thread.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails here if the five-second bound ran out with the bar still showing.
        assertEquals(View.GONE, progress.getVisibility());

        assertSame(placeholder, view.getDrawable());
        assertNull(ImageFetcher.downloadBitmap(app, mBase + "/missing.png"));
    }
}
