package com.github.mmin18.flexlayout;

public final class R {
	public static final class attr {
		public static final int layout_bottom = 0x7f010234;
		public static final int layout_centerX = 0x7f010235;
		public static final int layout_centerY = 0x7f010236;
		public static final int layout_height = 0x7f010238;
		public static final int layout_left = 0x7f010231;
		public static final int layout_right = 0x7f010232;
		public static final int layout_top = 0x7f010233;
		public static final int layout_width = 0x7f010237;
	}
	public static final class styleable {
		public static final int FlexLayout_Layout_layout_bottom = 0x00000003;
		public static final int FlexLayout_Layout_layout_centerX = 0x00000004;
		public static final int FlexLayout_Layout_layout_centerY = 0x00000005;
		public static final int FlexLayout_Layout_layout_height = 0x00000007;
		public static final int FlexLayout_Layout_layout_left = 0x00000000;
		public static final int FlexLayout_Layout_layout_right = 0x00000001;
		public static final int FlexLayout_Layout_layout_top = 0x00000002;
		public static final int FlexLayout_Layout_layout_width = 0x00000006;
		public static final int[] FlexLayout_Layout = {
			0x7f010231, 0x7f010232, 0x7f010233, 0x7f010234,
			0x7f010235, 0x7f010236, 0x7f010237, 0x7f010238
		};
	}
}
