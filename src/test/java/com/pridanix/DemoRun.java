/*
 * Runs the demo host activity under Robolectric with native graphics on a 360 by 640 dp xhdpi
 * screen. It takes the privacy agreement page that follows, prints the texts on it and writes its
 * pixels to target/demo.png.
 */
package com.pridanix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pridanix.activity.PrivacyAgreementActivity;
import com.pridanix.demo.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (mvn -B test -Dtest=DemoRun): the demo host game against the stand-in
 * server; prints what the screen shows and saves it as target/demo.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DemoRun extends SdkTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in account server: " + server.url());
        // setup takes MainActivity through create, start and resume, after which the agreement
        // page is expected to have started.
        Robolectric.buildActivity(MainActivity.class).setup();
        Activity screen = openNext(PrivacyAgreementActivity.class);
        View decor = screen.getWindow().getDecorView();
        System.out.println("== " + screen.getClass().getSimpleName() + " shows:\n" + texts(decor));
        // The bitmap takes the decor's laid-out size. A decor of width or height 0 would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist,
        // as it does under a Maven build.
        FileOutputStream out = new FileOutputStream("target/demo.png");
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Saved target/demo.png");
    }
}
