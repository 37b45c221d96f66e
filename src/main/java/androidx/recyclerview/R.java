package androidx.recyclerview;

public final class R {
    public R() {
        super();
    }

    public static final class attr {
        public static final int fastScrollEnabled = 2130969004;
        public static final int fastScrollHorizontalThumbDrawable = 2130969005;
        public static final int fastScrollHorizontalTrackDrawable = 2130969006;
        public static final int fastScrollVerticalThumbDrawable = 2130969007;
        public static final int fastScrollVerticalTrackDrawable = 2130969008;
        public static final int layoutManager = 2130969151;
        public static final int recyclerViewStyle = 2130969439;
        public static final int reverseLayout = 2130969444;
        public static final int spanCount = 2130969496;
        public static final int stackFromEnd = 2130969514;

        public attr() {
            super();
        }
    }

    public static final class dimen {
        public static final int fastscroll_default_thickness = 2131165345;
        public static final int fastscroll_margin = 2131165346;
        public static final int fastscroll_minimum_range = 2131165347;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165356;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131165357;
        public static final int item_touch_helper_swipe_escape_velocity = 2131165358;

        public dimen() {
            super();
        }
    }

    public static final class id {
        public static final int item_touch_helper_previous_elevation = 2131362110;

        public id() {
            super();
        }
    }

    public static final class styleable {
        public static final int[] RecyclerView;
        public static final int RecyclerView_android_clipToPadding = 1;
        public static final int RecyclerView_android_descendantFocusability = 2;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 3;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        public static final int RecyclerView_layoutManager = 8;
        public static final int RecyclerView_reverseLayout = 9;
        public static final int RecyclerView_spanCount = 10;
        public static final int RecyclerView_stackFromEnd = 11;

        static {
            RecyclerView = new int[] {
                    16842948,
                    16842987,
                    16842993,
                    2130969004,
                    2130969005,
                    2130969006,
                    2130969007,
                    2130969008,
                    2130969151,
                    2130969444,
                    2130969496,
                    2130969514
            };
        }

        public styleable() {
            super();
        }
    }

}
