package com.galnevex.product.view;

import android.content.Context;

import com.galnevex.product.ReaderApplication;

public class ScaleColorTitleView extends net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.b {

    private float changePercent = 1; // 颜色变化的临界点 [0~1]
    private float scale = 1; // 放大的比例 [1:不放大]

    public ScaleColorTitleView(Context context) {
        super(context);
        this.setTypeface(ReaderApplication.getInstance().getTypeface());

    }

    /**
     * Scale runs linearly from 1 at enterPercent 0 to scale at 1; with scale 1.2, enterPercent 0.5
     * gives 1.1. From changePercent on, the entering title takes the selected colour a and bold;
     * the leave branch does the reverse.
     */
    @Override
    public void a(int index, int totalCount, float enterPercent, boolean leftToRight) {
        if (enterPercent < changePercent) {
            this.setTextColor(b_3);
            this.getPaint().setFakeBoldText(false);
        } else {
            this.setTextColor(a);
            this.getPaint().setFakeBoldText(true);
        }
        // 从原始大小逐渐过渡到 scale
        setScaleX((scale - 1) * enterPercent + 1);
        setScaleY(1 + (scale - 1) * enterPercent);

    }

    @Override
    public void b(int index, int totalCount, float leavePercent, boolean leftToRight) {

        if (leavePercent < changePercent) {
            this.setTextColor(a);
            this.getPaint().setFakeBoldText(true);
        } else {
            this.setTextColor(b_3);
            this.getPaint().setFakeBoldText(false);
        }
        // 从 scale 逐渐过渡回原始大小
        setScaleX((1 - scale) * leavePercent + scale);
        setScaleY(scale + (1 - scale) * leavePercent);

    }

    @Override
    public void a(int index, int totalCount) {

    }

    @Override
    public void b(int index, int totalCount) {

    }

    public float getChangePercent() {
        return changePercent;
    }

    /**
     * No range check here. Above 1, a percent at or below 1 never reaches it, so a title keeps the
     * style it had before the change point.
     */
    public void setChangePercent(float changePercent) {
        this.changePercent = changePercent;
    }

}
