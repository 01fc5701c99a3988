package com.alteria.utils.bitmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageFetcherTest {

    private HttpServer mServer;
    private String mBase;
    private final AtomicInteger mLogoHits = new AtomicInteger();
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        final byte[] logo = png.toByteArray();

        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                if (exchange.getRequestURI().getPath().equals("/logo.png")) {
                    mLogoHits.incrementAndGet();
                    exchange.sendResponseHeaders(200, logo.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(logo);
                    out.close();
                } else {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                }
            }
        });
        mServer.start();
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    /** Runs the UI thread's queue until the progress bar is hidden. */
    private void waitUntilGone(ProgressBar progress) throws InterruptedException {
        for (int i = 0; i < 500 && progress.getVisibility() != View.GONE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void loadsImageIntoViewAndKeepsItInCache() throws Exception {
        ImageFetcher fetcher = new ImageFetcher(mApp, 10, 10);
        fetcher.setImageCache(new ImageCache(mApp, "restos"));
        fetcher.setImageFadeIn(true);
        ImageView view = new ImageView(mApp);
        ProgressBar progress = new ProgressBar(mApp);

        fetcher.loadImage(mBase + "/logo.png", view, progress);
        waitUntilGone(progress);

        Drawable shown = ((TransitionDrawable) view.getDrawable()).getDrawable(1);
        Bitmap bitmap = ((BitmapDrawable) shown).getBitmap();
        // 40x20 asked for at 10x10 is decoded at half size.
        assertEquals(20, bitmap.getWidth());
        assertEquals(10, bitmap.getHeight());

        // A second view gets the same URL at once from the memory cache, without a download.
        ImageView other = new ImageView(mApp);
        fetcher.loadImage(mBase + "/logo.png", other);
        assertSame(bitmap, ((BitmapDrawable) other.getDrawable()).getBitmap());
        assertEquals(1, mLogoHits.get());
    }

    @Test
    public void failedUrlLeavesViewAsItWas() throws Exception {
        ImageFetcher fetcher = new ImageFetcher(mApp, 10, 10);
        fetcher.setImageCache(new ImageCache(mApp, "restoImage"));
        ImageView view = new ImageView(mApp);
        ColorDrawable placeholder = new ColorDrawable(0xff00ff00);
        view.setImageDrawable(placeholder);
        ProgressBar progress = new ProgressBar(mApp);

        fetcher.loadImage(mBase + "/missing.png", view, progress);
        waitUntilGone(progress);

        assertSame(placeholder, view.getDrawable());
        assertNull(ImageFetcher.downloadBitmap(mApp, mBase + "/missing.png"));
        assertTrue(ImageFetcher.downloadBitmap(mApp, mBase + "/logo.png").length() > 0);
    }
}
