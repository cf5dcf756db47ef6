package com.norvario.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): mvn -q test -Dtest=StartApp [-Dstub.data=FOLDER]
 * Starts the stub server on the data folder (default: the sample in stubs/data), launches ManifestActivity,
 * prints what the screen shows, top to bottom, and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1800dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        System.setProperty("robolectric.pixelCopyRenderMode", "hardware");
        try (AppRun run = new AppRun(new File(System.getProperty("stub.data", "stubs/data")))) {
            run.launch(null);
            System.out.println("---- screen ----");
            for (String t : run.texts()) System.out.println(t);
            File png = new File("target/start.png");
            run.screenshot(png);
            System.out.println("---- screenshot: " + png.getAbsolutePath());
        }
    }
}
