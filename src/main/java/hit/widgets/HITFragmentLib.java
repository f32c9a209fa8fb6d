package hit.widgets;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments (lib.widgets.HITFragment).
 */
public abstract class HITFragmentLib extends Fragment {
}
