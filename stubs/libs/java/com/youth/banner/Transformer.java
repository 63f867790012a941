// Stand-in for youth banner 1.4.10 (not served by any registry): the page animations the app names,
// as ViewPager.PageTransformer classes that Banner.setBannerAnimation instantiates.
package com.youth.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

public class Transformer {
    public static final Class<? extends ViewPager.PageTransformer> Accordion = AccordionTransformer.class;
    public static final Class<? extends ViewPager.PageTransformer> Stack = StackTransformer.class;

    /** Neighbouring pages squeeze against each other along their shared edge. */
    public static class AccordionTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            page.setPivotX(position < 0 ? page.getWidth() : 0);
            page.setScaleX(Math.max(0f, 1f - Math.abs(position)));
        }
    }

    /** The next page stays in place under the current one, which slides off over it. */
    public static class StackTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            page.setTranslationX(position < 0 ? 0f : -page.getWidth() * position);
        }
    }
}
