// Stands in for androidx.core's ColorStateListInflaterCompat: hands on to the platform's ColorStateList.createFromXml.
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public final class ColorStateListInflater {
    public static ColorStateList inflate(Resources res, XmlResourceParser parser, Resources.Theme theme)
            throws XmlPullParserException, IOException {
        // The platform parses the XML here, unlike androidx's own parser, which also reads
        // app:alpha.
        return ColorStateList.createFromXml(res, parser, theme);
    }
}
