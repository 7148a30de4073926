package com.lanlerex.drawapp;

public final class R {

	public static final class attr {
		public static final int maxWidth = 0x7f010001;
		public static final int measureFactor = 0x7f010014;
		public static final int minWidth = 0x7f010000;
		public static final int offColor = 0x7f01000f;
		public static final int offDrawable = 0x7f010005;
		public static final int onColor = 0x7f01000e;
		public static final int onDrawable = 0x7f010004;
		public static final int penColor = 0x7f010002;
		public static final int radius = 0x7f010013;
		public static final int thumbColor = 0x7f010010;
		public static final int thumbDrawable = 0x7f010006;
		public static final int thumbPressedColor = 0x7f010011;
		public static final int thumb_margin = 0x7f010007;
		public static final int thumb_marginBottom = 0x7f010009;
		public static final int thumb_marginLeft = 0x7f01000a;
		public static final int thumb_marginRight = 0x7f01000b;
		public static final int thumb_marginTop = 0x7f010008;
		public static final int thumb_height = 0x7f01000d;
		public static final int thumb_width = 0x7f01000c;
		public static final int velocityFilterWeight = 0x7f010003;
		public static final int animationVelocity = 0x7f010012;
		public static final int insetBottom = 0x7f010018;
		public static final int insetLeft = 0x7f010015;
		public static final int insetRight = 0x7f010016;
		public static final int insetTop = 0x7f010017;
	}

	public static final class color {
		public static final int Gray = 0x7f050000;
		public static final int While = 0x7f050001;
		public static final int radio_colors = 0x7f050002;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f060000;
		public static final int activity_vertical_margin = 0x7f060001;
	}

	public static final class drawable {
		public static final int md_back_off = 0x7f020015;
		public static final int md_back_on = 0x7f020016;
		public static final int md_switch_thumb_disable = 0x7f020017;
		public static final int md_switch_thumb_off_normal = 0x7f020018;
		public static final int md_switch_thumb_off_pressed = 0x7f020019;
		public static final int md_switch_thumb_on_normal = 0x7f02001a;
		public static final int md_switch_thumb_on_pressed = 0x7f02001b;
		public static final int md_thumb = 0x7f02001c;
		public static final int selector_thumb = 0x7f020021;
		public static final int ic_launcher = 0x7f020007;
		public static final int segment_button = 0x7f02001d;
		public static final int segment_radio_left = 0x7f02001e;
		public static final int segment_radio_middle = 0x7f02001f;
		public static final int segment_radio_right = 0x7f020020;

		public static final int ic_black = 0x7f020001;
		public static final int ic_blue = 0x7f020002;
		public static final int ic_green = 0x7f020005;
		public static final int ic_greenblue = 0x7f020006;
		public static final int ic_pink = 0x7f020008;
		public static final int ic_purple = 0x7f020009;
		public static final int ic_red = 0x7f02000a;
		public static final int ic_sky = 0x7f02000c;
		public static final int ic_white = 0x7f02000d;
		public static final int ic_yellow = 0x7f02000e;
		public static final int ic_yellow_old = 0x7f02000f;
		public static final int ic_yellowgreen = 0x7f020010;
		public static final int ic_colorpicker = 0x7f020003;
		public static final int ic_colorpicker_down = 0x7f020004;
		public static final int ic_showcolor = 0x7f02000b;
		public static final int text_view_border=0x7f020022;
		public static final int greenprogress=0x7f020000;
        public static final int img_thumb=0x7f020013;
        public static final int img_thumb_pressed=0x7f020014;
        public static final int img_back_off=0x7f020011;
        public static final int img_back_on=0x7f020012;

	}

	public static final class id {
		public static final int action_settings = 0x7f0a001d;
		public static final int clear_button = 0x7f0a0016;
		public static final int save_button = 0x7f0a0017;
		public static final int pressure_enable = 0x7f0a0015;
		public static final int palmrej_enable = 0x7f0a0014;
		public static final int signature_pad_container = 0x7f0a0000;
		public static final int signature_pad = 0x7f0a0002;
		public static final int space = 0x7f0a0001;
		public static final int button_colorpicker = 0x7f0a0011;
		public static final int showcolor = 0x7f0a0005;
		public static final int buttonbar = 0x7f0a0004;
		public static final int segment_img = 0x7f0a0006;
		public static final int set_title = 0x7f0a001a;
		public static final int input_red = 0x7f0a001b;
		public static final int input_red_color = 0x7f0a001c;
		public static final int Radiobar=0x7f0a0003;
		public static final int button_black=0x7f0a0007;
		public static final int button_blue=0x7f0a0008;
		public static final int button_green=0x7f0a0009;
		public static final int button_greenblue=0x7f0a000a;
		public static final int button_pink=0x7f0a000b;
		public static final int button_purple=0x7f0a000c;
		public static final int button_red=0x7f0a000d;
		public static final int button_sky=0x7f0a000e;
		public static final int button_yellow=0x7f0a000f;
		public static final int button_yellowgreen=0x7f0a0010;
        public static final int button_white=0x7f0a0012;
        public static final int buttons_container=0x7f0a0013;
        public static final int progressBar_layout=0x7f0a0018;
        public static final int progressBar=0x7f0a0019;
	}

	public static final class layout {
		public static final int activity_main = 0x7f040000;
		public static final int correction_color=0x7f040001;
	}

	public static final class menu {
		public static final int menu_main = 0x7f090000;
	}

	public static final class mipmap {
		public static final int ic_launcher = 0x7f030000;
		public static final int icon = 0x7f030001;
		public static final int md_switch_thumb_disable = 0x7f030002;
		public static final int md_switch_thumb_off_normal = 0x7f030003;
		public static final int md_switch_thumb_off_pressed = 0x7f030004;
		public static final int md_switch_thumb_on_normal = 0x7f030005;
		public static final int md_switch_thumb_on_pressed = 0x7f030006;
		public static final int segment_grey = 0x7f030007;
		public static final int segment_grey_focus = 0x7f030008;
		public static final int segment_grey_press = 0x7f030009;
		public static final int segment_radio_grey_left = 0x7f03000a;
		public static final int segment_radio_grey_left_focus = 0x7f03000b;
		public static final int segment_radio_grey_left_press = 0x7f03000c;
		public static final int segment_radio_grey_middle = 0x7f03000d;
		public static final int segment_radio_grey_middle_focus = 0x7f03000e;
		public static final int segment_radio_grey_middle_press = 0x7f03000f;
		public static final int segment_radio_grey_right = 0x7f030010;
		public static final int segment_radio_grey_right_focus = 0x7f030011;
		public static final int segment_radio_grey_right_press = 0x7f030012;
		public static final int segment_radio_white_left = 0x7f030013;
		public static final int segment_radio_white_left_focus = 0x7f030014;
		public static final int segment_radio_white_left_press = 0x7f030015;
		public static final int segment_radio_white_middle = 0x7f030016;
		public static final int segment_radio_white_middle_focus = 0x7f030017;
		public static final int segment_radio_white_middle_press = 0x7f030018;
		public static final int segment_radio_white_right = 0x7f030019;
		public static final int segment_radio_white_right_focus = 0x7f03001a;
		public static final int segment_radio_white_right_press = 0x7f03001b;
		public static final int segment_white = 0x7f03001c;
		public static final int segment_white_focus = 0x7f03001d;
	}

	public static final class string {
		public static final int action_settings = 0x7f070000;
		public static final int app_name = 0x7f070001;
		public static final int hello_world = 0x7f070003;
		public static final int error_bluetooth_not_supported = 0x7f070002;
		public static final int radiobutton_pen_weight = 0x7f070004;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f080000;
		public static final int AppTheme = 0x7f080001;
		public static final int MD = 0x7f080002;
		public static final int MaterialDesignStyle = 0x7f080003;
		public static final int StyleTitleText=0x7f080004;
        public static final int SwitchButtonStyle=0x7f080005;
	}
    public static final class styleable {
        public static final int CompoundButton[] = { android.R.attr.button };
        public static final int CompoundButton_android_button = 0;

		public static final int[] SignaturePad = { R.attr.minWidth,
				R.attr.maxWidth, R.attr.penColor, R.attr.velocityFilterWeight };

        public static final int SignaturePad_maxWidth = 1;
        public static final int SignaturePad_minWidth = 0;
        public static final int SignaturePad_penColor = 2;
        public static final int SignaturePad_velocityFilterWeight = 3;

        public static final int SwitchButton[] = { R.attr.onDrawable,
                R.attr.offDrawable, R.attr.thumbDrawable, R.attr.thumb_margin,
                R.attr.thumb_marginTop, R.attr.thumb_marginBottom,
                R.attr.thumb_marginLeft, R.attr.thumb_marginRight,
                R.attr.thumb_width, R.attr.thumb_height, R.attr.onColor,
                R.attr.offColor, R.attr.thumbColor, R.attr.thumbPressedColor,
                R.attr.animationVelocity, R.attr.radius, R.attr.measureFactor,
                R.attr.insetLeft, R.attr.insetRight, R.attr.insetTop,
                R.attr.insetBottom };
        public static final int SwitchButton_onDrawable = 0;
        public static final int SwitchButton_offDrawable = 1;
        public static final int SwitchButton_thumbDrawable = 2;
        public static final int SwitchButton_thumb_margin = 3;
        public static final int SwitchButton_thumb_marginTop = 4;
        public static final int SwitchButton_thumb_marginBottom = 5;
        public static final int SwitchButton_thumb_marginLeft = 6;
        public static final int SwitchButton_thumb_marginRight = 7;
        public static final int SwitchButton_thumb_width = 8;
        public static final int SwitchButton_thumb_height = 9;
        public static final int SwitchButton_onColor = 10;
        public static final int SwitchButton_offColor = 11;
        public static final int SwitchButton_thumbColor = 12;
        public static final int SwitchButton_thumbPressedColor = 13;
        public static final int SwitchButton_animationVelocity = 14;
        public static final int SwitchButton_radius = 15;
        public static final int SwitchButton_measureFactor = 16;
        public static final int SwitchButton_insetLeft = 17;
        public static final int SwitchButton_insetRight = 18;
        public static final int SwitchButton_insetTop = 19;
        public static final int SwitchButton_insetBottom = 20;
    }
}
