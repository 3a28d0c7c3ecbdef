// Stand-in for SmartRefreshLayout 1.x: how a header/footer moves while the content is pulled.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    /** Moves together with the content. */
    Translate,
    /** Stays in place and grows with the pull. */
    Scale,
    /** Stays fixed behind the content. */
    FixedBehind,
    /** Stays fixed in front of the content. */
    FixedFront,
    /** Fills the layout. */
    MatchLayout
}
