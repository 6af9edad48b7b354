package android.support.v7.cardview;

public final class R {

    public static final class color {

        public static final int cardview_dark_background = 2131034155;
        public static final int cardview_light_background = 2131034156;
        public static final int cardview_shadow_end_color = 2131034157;
        public static final int cardview_shadow_start_color = 2131034158;
    }


    public static final class dimen {

        public static final int cardview_compat_inset_shadow = 2131099722;
        public static final int cardview_default_elevation = 2131099723;
        public static final int cardview_default_radius = 2131099724;
    }


    public static final class style {

        public static final int Base_CardView = 2131755021;
        public static final int CardView = 2131755180;
        public static final int CardView_Dark = 2131755181;
        public static final int CardView_Light = 2131755182;
    }


    public static final class styleable {

        public static final int[] CardView = { 16843071, 16843072, 2130903119, 2130903120, 2130903121, 2130903122, 2130903123, 2130903124, 2130903154, 2130903155, 2130903156, 2130903157, 2130903158 };
        public static final int CardView_android_minHeight = 1;
        public static final int CardView_android_minWidth = 0;
        public static final int CardView_cardBackgroundColor = 2;
        public static final int CardView_cardCornerRadius = 3;
        public static final int CardView_cardElevation = 4;
        public static final int CardView_cardMaxElevation = 5;
        public static final int CardView_cardPreventCornerOverlap = 6;
        public static final int CardView_cardUseCompatPadding = 7;
        public static final int CardView_contentPadding = 8;
        public static final int CardView_contentPaddingBottom = 9;
        public static final int CardView_contentPaddingLeft = 10;
        public static final int CardView_contentPaddingRight = 11;
        public static final int CardView_contentPaddingTop = 12;
    }

}
