package com.ralvotia.maintenancecommunity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that a device does for an installed app and Robolectric leaves out: it starts the
 * backend stand-in and points the app at it, creates the manifest's content providers, signs the
 * package, and drives the main looper while replies arrive. Used by the launcher and the tests.
 */
public class AppHost {

    /** Starts the backend stand-in on 127.0.0.1 (port 0 takes a free one) and points the app at it. */
    public static BackendServer startBackend(int port) {
        BackendServer server = BackendServer.start(port);
        SplashScreenActivity.domain = server.url();
        return server;
    }

    /** Creates the manifest's content providers and gives the package a signing certificate. */
    @SuppressWarnings("unchecked")
    public static void install() throws Exception {
        String name = RuntimeEnvironment.getApplication().getPackageName();
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = packageManager.getPackageInfo(name, PackageManager.GET_PROVIDERS);
        if (info.providers != null) {
            for (ProviderInfo provider : info.providers) {
                Robolectric.setupContentProvider(
                        (Class<android.content.ContentProvider>) Class.forName(provider.name), provider.authority);
            }
        }
        shadowOf(packageManager).getInternalMutablePackageInfo(name).signatures =
                new Signature[]{new Signature(name.getBytes("UTF-8"))};
    }

    /**
     * Runs the main looper for about the given time, its clock keeping pace with real time, so that
     * HTTP replies and images (Picasso delivers them in batches after a delay) arrive.
     */
    public static void idle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
