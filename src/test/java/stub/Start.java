package stub;

import android.app.Activity;

import java.io.File;

import online.belderio.stickfilm.StudioActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// The start: StudioActivity on Robolectric (the host) with the stub server running; prints the screen's texts
// and writes target/screen.png. Run it with the README's start command; `mvn test` leaves it out.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        StubServer.start();
        final Activity activity = Robolectric.buildActivity(StudioActivity.class).setup().get();
        Screen.idleUntil(() -> false, Long.getLong("start.seconds", 5) * 1000);
        for (String text : Screen.texts(Screen.root(activity))) System.out.println(text);
        Screen.savePng(activity, new File("target/screen.png"));
    }
}
