/*
 * Runs the app once under Robolectric on a fixed 360x640 dp xhdpi screen with native graphics.
 * Host.launch goes through the launcher gate to the main screen and idles the looper. The first
 * shop print therefore shows what the app loaded on its own, and the second shows what remains
 * after the queued DownloadService intents have run. The visible view tree is printed, then the
 * decor view is drawn into an ARGB bitmap.
 */
package com.melroto.smokeout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melroto.smokeout.activities.Activity_Main;
import com.melroto.smokeout.data.ShopListSingleton;
import com.melroto.smokeout.pojo.Shop;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import backend.BackendStandIn;

/**
 * Starts the app as Android does (Application, launcher activity, the main screen it opens, the
 * services it starts) with the backend stand-in up, prints what the main screen shows and leaves a
 * screenshot in target/main-screen.png. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // The backend must be up before launch, because onResume may queue an automatic update
        // that runStartedServices later handles.
        BackendStandIn.start();
        Activity_Main main = Host.launch().get();
        printShops("Shops loaded at start");
        // Robolectric only records service starts, so Host runs each queued DownloadService intent
        // itself and then idles.
        Host.runStartedServices();
        printShops("Shops after the automatic update from the backend");

        GoogleMap map = Host.map(main);
        System.out.println("Map: " + map.getMarkers().size() + " markers, camera " + map.getCamera());
        System.out.println("Screen:");
        print(main.getWindow().getDecorView(), "  ");

        View decor = main.getWindow().getDecorView();
        // The NATIVE graphics mode lets draw fill the bitmap with real pixels, sized from the
        // laid-out decor view.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if target
        // does not exist there.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
    }

    private static void printShops(String title) {
        System.out.println(title + ": " + ShopListSingleton.getShopSystem().mShops.size()
                + " (list " + ShopListSingleton.getShopSystem().mTimestamp + ")");
        for (Shop shop : ShopListSingleton.getShopSystem().mShops) {
            System.out.println("  " + shop.mName + ", " + shop.mAddress + ", " + shop.mTown);
        }
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String description = view.getContentDescription() != null ? " (" + view.getContentDescription() + ")" : "";
        // Views with no text, description or id are not printed, but their children are still
        // visited.
        if (!text.isEmpty() || !description.isEmpty() || view.getId() != View.NO_ID) {
            // The top byte 0x7f marks the app's own resources, as in 0x7f0a0012 >>> 24 == 0x7f.
            // Framework ids get no entry name.
            String id = view.getId() != View.NO_ID && view.getId() >>> 24 == 0x7f
                    ? view.getResources().getResourceEntryName(view.getId()) + " " : "";
            System.out.println(indent + id + view.getClass().getSimpleName() + text + description);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
