/*
 * Stand-in for MagicIndicator's pager title view, which no registry here serves. A TextView with
 * the two public colours that the code setting up titles assigns (a the selected one, b_3 the
 * normal one), and the four hooks that a navigator calls as a title is selected, deselected,
 * entered and left; here they do nothing.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.widget.TextView;

public class b extends TextView {
    public int a;
    public int b_3;

    public b(Context context) {
        super(context);
    }

    public void a(int index, int totalCount) {
    }

    public void b(int index, int totalCount) {
    }

    public void a(int index, int totalCount, float enterPercent, boolean leftToRight) {
    }

    public void b(int index, int totalCount, float leavePercent, boolean leftToRight) {
    }
}
