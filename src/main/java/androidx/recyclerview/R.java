package androidx.recyclerview;

public final class R
{

    private R()
    {
    }

    public static final class attr
    {

        public static final int fastScrollEnabled = 0x7f0301c8;
        public static final int fastScrollHorizontalThumbDrawable = 0x7f0301c9;
        public static final int fastScrollHorizontalTrackDrawable = 0x7f0301ca;
        public static final int fastScrollVerticalThumbDrawable = 0x7f0301cb;
        public static final int fastScrollVerticalTrackDrawable = 0x7f0301cc;
        public static final int layoutManager = 0x7f03027c;
        public static final int reverseLayout = 0x7f03047a;
        public static final int recyclerViewStyle = 0x7f030475;
        public static final int spanCount = 0x7f0304ad;
        public static final int stackFromEnd = 0x7f0304bf;

        private attr()
        {
        }
    }

    public static final class dimen
    {

        public static final int fastscroll_default_thickness = 0x7f0600a4;
        public static final int fastscroll_margin = 0x7f0600a5;
        public static final int fastscroll_minimum_range = 0x7f0600a6;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f0600bb;
        public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f0600bc;
        public static final int item_touch_helper_swipe_escape_velocity = 0x7f0600bd;

        private dimen()
        {
        }
    }

    public static final class id
    {

        public static final int item_touch_helper_previous_elevation = 0x7f09014e;

        private id()
        {
        }
    }

    public static final class styleable
    {

        public static final int RecyclerView[] = {
            0x10100c4, 0x10100eb, 0x10100f1, 0x7f0301c8, 0x7f0301c9, 0x7f0301ca, 0x7f0301cb, 0x7f0301cc, 
            0x7f03027c, 0x7f03047a, 0x7f0304ad, 0x7f0304bf
        };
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

        private styleable()
        {
        }
    }
}
