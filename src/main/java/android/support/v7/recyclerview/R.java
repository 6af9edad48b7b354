package android.support.v7.recyclerview;

public final class R {

    public static final class styleable {

        public static final int[] RecyclerView = { 16842948, 16842993, 2130903225, 2130903299, 2130903328, 2130903334 };
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 3;
        public static final int RecyclerView_spanCount = 4;
        public static final int RecyclerView_stackFromEnd = 5;
    }

}
