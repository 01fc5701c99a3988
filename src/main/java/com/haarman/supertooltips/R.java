package com.haarman.supertooltips;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131296269;
        public static final int bg_tooltip_padding_bottom = 2131296307;
        public static final int bg_tooltip_padding_left = 2131296308;
        public static final int bg_tooltip_padding_right = 2131296309;
        public static final int bg_tooltip_padding_top = 2131296310;
        public static final int bg_tooltip_pointer_padding_bottom = 2131296311;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837687;
        public static final int quickcontact_drop_shadow = 2130837720;
        public static final int tooltip_arrow_down = 2130837740;
        public static final int tooltip_arrow_up = 2130837741;
        public static final int tooltip_bottom_frame = 2130837742;
        public static final int tooltip_top_frame = 2130837743;
    }

    public static final class id {
        public static final int action_settings = 2131558969;
        public static final int tooltip_bottomframe = 2131558957;
        public static final int tooltip_contentholder = 2131558954;
        public static final int tooltip_contenttv = 2131558955;
        public static final int tooltip_pointer_down = 2131558958;
        public static final int tooltip_pointer_up = 2131558953;
        public static final int tooltip_shadow = 2131558956;
        public static final int tooltip_topframe = 2131558952;
    }

    public static final class layout {
        public static final int tooltip = 2130968705;
    }

    public static final class menu {
        public static final int main = 2131623938;
    }

    public static final class string {
        public static final int action_settings = 2131099706;
        public static final int app_name = 2131099707;
        public static final int hello_world = 2131099728;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131165187;
        public static final int AppTheme = 2131165292;
    }
}
