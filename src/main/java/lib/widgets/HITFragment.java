/*
 * Empty abstract base that fragments extend to inherit HITFragmentLib behaviour.
 */
package lib.widgets;

import hit.widgets.HITFragmentLib;

public abstract class HITFragment extends HITFragmentLib {

}
