// Stand-in for androidx.appcompat's SupportMenuInflater: inflates menu resources (the platform inflater does it).
package unnamed;

import android.content.Context;
import android.view.MenuInflater;

public class SupportMenuInflater extends MenuInflater {
    public SupportMenuInflater(Context context) {
        super(context);
    }
}
