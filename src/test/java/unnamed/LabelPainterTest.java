package unnamed;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

// The doodle engine's speech bubble (J17): white oval with a black rim and a tail below it.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LabelPainterTest {
    @Test
    public void drawsBubbleWithRimAndTail() {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        new LabelPainter(200f, 250f, 4f, new PaintCache(), 10f, 300f, 200f, 50f, Arrays.asList("Hi"))
            .invoke(new Canvas(bitmap));

        assertEquals(Color.WHITE, bitmap.getPixel(60, 110));  // inside the oval
        assertEquals(Color.BLACK, bitmap.getPixel(12, 110));  // the rim, inset by half its width
        assertEquals(Color.BLACK, bitmap.getPixel(180, 260)); // the tail's outline
        assertEquals(Color.WHITE, bitmap.getPixel(190, 260)); // the tail's white fill
        assertEquals(0, bitmap.getPixel(350, 250));           // nothing outside
    }
}
