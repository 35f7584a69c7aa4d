package com.braranex.dynoscan;

public final class R {
    public static final class anim {
        public static final int fade_in=0x7f040000;
        public static final int fade_out=0x7f040001;
        public static final int push_left_in=0x7f040002;
        public static final int push_left_out=0x7f040003;
        public static final int push_right_in=0x7f040004;
        public static final int push_right_out=0x7f040005;
        public static final int slide_left=0x7f040006;
        public static final int slide_right=0x7f040007;
        public static final int zoom_enter=0x7f040008;
        public static final int zoom_exit=0x7f040009;
        public static final int zoom_in=0x7f04000a;
        public static final int zoom_in_short=0x7f04000b;
        public static final int zoom_out=0x7f04000c;
        public static final int zoom_out_short=0x7f04000d;
    }
    public static final class array {
        public static final int rangeColors=0x7f070001;
        public static final int ranges=0x7f070000;
        public static final int rim_diameters=0x7f070002;
        public static final int tire_ratios=0x7f070003;
        public static final int tire_widths=0x7f070004;
    }
    public static final class attr {
        public static final int direction=0x7f010001;
        public static final int divisions=0x7f010015;
        public static final int innerRimBorderWidth=0x7f01000e;
        public static final int innerRimWidth=0x7f01000d;
        public static final int needleHeight=0x7f010010;
        public static final int needleWidth=0x7f01000f;
        public static final int outerBorderWidth=0x7f01000b;
        public static final int outerRimWidth=0x7f01000c;
        public static final int outerShadowWidth=0x7f01000a;
        public static final int plots=0x7f010000;
        public static final int rangeColors=0x7f010018;
        public static final int rangeValues=0x7f010017;
        public static final int scaleEndValue=0x7f010013;
        public static final int scalePosition=0x7f010011;
        public static final int scaleStartAngle=0x7f010014;
        public static final int scaleStartValue=0x7f010012;
        public static final int showInnerRim=0x7f010005;
        public static final int showNeedle=0x7f010006;
        public static final int showOuterBorder=0x7f010003;
        public static final int showOuterRim=0x7f010004;
        public static final int showOuterShadow=0x7f010002;
        public static final int showRanges=0x7f010008;
        public static final int showScale=0x7f010007;
        public static final int showText=0x7f010009;
        public static final int subdivisions=0x7f010016;
        public static final int textShadowColor=0x7f01001f;
        public static final int textUnit=0x7f01001c;
        public static final int textUnitColor=0x7f01001d;
        public static final int textUnitSize=0x7f01001e;
        public static final int textValue=0x7f010019;
        public static final int textValueColor=0x7f01001a;
        public static final int textValueSize=0x7f01001b;
    }
    public static final class drawable {
        public static final int acceleration=0x7f020000;
        public static final int back_image=0x7f020001;
        public static final int backrepeat=0x7f020002;
        public static final int bar_graph=0x7f020003;
        public static final int brushed_alu=0x7f020004;
        public static final int carbon=0x7f020005;
        public static final int carbon_fibre=0x7f020006;
        public static final int circle=0x7f020007;
        public static final int connect=0x7f020008;
        public static final int diagnostics=0x7f020009;
        public static final int gauges=0x7f02000a;
        public static final int gears=0x7f02000b;
        public static final int icon=0x7f02000c;
        public static final int light_alu=0x7f02000d;
        public static final int live_data=0x7f02000e;
        public static final int power_torque=0x7f02000f;
    }
    public static final class id {
        public static final int acceleration=0x7f0b009c;
        public static final int acceleration_screen_button=0x7f0b000b;
        public static final int button0=0x7f0b005e;
        public static final int button1=0x7f0b0064;
        public static final int button2=0x7f0b0065;
        public static final int button3=0x7f0b0067;
        public static final int button4=0x7f0b0068;
        public static final int button5=0x7f0b006a;
        public static final int button6=0x7f0b006b;
        public static final int button7=0x7f0b006c;
        public static final int clear_codes=0x7f0b009d;
        public static final int compute_tire_diameter=0x7f0b0032;
        public static final int connect_to_vehicle_button=0x7f0b0007;
        public static final int drag_coef=0x7f0b0027;
        public static final int dyno_run=0x7f0b000c;
        public static final int dyno_run_done=0x7f0b001c;
        public static final int dyno_run_file=0x7f0b0013;
        public static final int dyno_run_graph=0x7f0b001f;
        public static final int dyno_run_screen=0x7f0b001e;
        public static final int dyno_run_start_run=0x7f0b001d;
        public static final int dyno_run_status=0x7f0b001b;
        public static final int dyno_setup_file=0x7f0b0017;
        public static final int edit_dyno_setup_cancel=0x7f0b002f;
        public static final int edit_dyno_setup_file=0x7f0b0019;
        public static final int edit_dyno_setup_file_name=0x7f0b0022;
        public static final int edit_dyno_setup_save_file=0x7f0b0030;
        public static final int elevation=0x7f0b002a;
        public static final int fileName=0x7f0b006e;
        public static final int frontal_area=0x7f0b0028;
        public static final int gaugeView=0x7f0b0031;
        public static final int gauge_widget=0x7f0b008a;
        public static final int gear_ratio=0x7f0b0026;
        public static final int gear_ratio_cancel=0x7f0b003f;
        public static final int gear_ratio_measure=0x7f0b0040;
        public static final int gear_ratio_measured=0x7f0b003b;
        public static final int gear_ratio_title=0x7f0b003a;
        public static final int graph_name=0x7f0b0041;
        public static final int graph_widget=0x7f0b008b;
        public static final int hide_welcome=0x7f0b005a;
        public static final int humidity=0x7f0b002b;
        public static final int imageView1=0x7f0b0003;
        public static final int layout=0x7f0b0096;
        public static final int layout_1=0x7f0b008e;
        public static final int layout_1_2_2=0x7f0b008f;
        public static final int layout_2_1=0x7f0b0090;
        public static final int layout_2_2=0x7f0b0091;
        public static final int layout_4_1=0x7f0b0092;
        public static final int layout_4_2=0x7f0b0093;
        public static final int lineGraph1=0x7f0b0043;
        public static final int linearLayout1=0x7f0b0002;
        public static final int linearLayout2=0x7f0b001a;
        public static final int linearLayout3=0x7f0b0012;
        public static final int linearLayout4=0x7f0b0016;
        public static final int linearLayout5=0x7f0b000d;
        public static final int linearLayoutData=0x7f0b0033;
        public static final int linearLayoutEnd=0x7f0b002e;
        public static final int linearLayoutField=0x7f0b0023;
        public static final int linearLayoutStatus=0x7f0b003c;
        public static final int linearLayoutTitle=0x7f0b0010;
        public static final int live_data=0x7f0b0084;
        public static final int live_data_screen=0x7f0b005c;
        public static final int live_data_screen_button=0x7f0b0008;
        public static final int main_menu=0x7f0b0085;
        public static final int meter_widget=0x7f0b008c;
        public static final int mph_computed=0x7f0b0037;
        public static final int mph_computed_title=0x7f0b0036;
        public static final int mph_real=0x7f0b0039;
        public static final int mph_real_title=0x7f0b0038;
        public static final int name=0x7f0b0004;
        public static final int newFileTitle=0x7f0b0021;
        public static final int new_dyno_setup_file=0x7f0b0018;
        public static final int new_file_cancel=0x7f0b006f;
        public static final int new_file_create_file=0x7f0b0070;
        public static final int new_live_data_file=0x7f0b009a;
        public static final int new_run_destination_file=0x7f0b0014;
        public static final int note=0x7f0b002d;
        public static final int ok=0x7f0b0001;
        public static final int open_file=0x7f0b0082;
        public static final int open_file_spinner=0x7f0b0020;
        public static final int open_layout=0x7f0b0094;
        public static final int pendingCodesTable=0x7f0b0080;
        public static final int pendingCodesText=0x7f0b007e;
        public static final int power_torque=0x7f0b0086;
        public static final int power_torque_screen_button=0x7f0b000a;
        public static final int preferences_button=0x7f0b006d;
        public static final int pressure=0x7f0b002c;
        public static final int record=0x7f0b0097;
        public static final int relativeLayout1=0x7f0b0042;
        public static final int rim_diameter=0x7f0b0074;
        public static final int row0=0x7f0b005d;
        public static final int row1=0x7f0b0063;
        public static final int row2=0x7f0b0066;
        public static final int row3=0x7f0b0069;
        public static final int rpm=0x7f0b0035;
        public static final int rpm_title=0x7f0b0034;
        public static final int save_layout=0x7f0b0095;
        public static final int screen=0x7f0b0083;
        public static final int scrollView1=0x7f0b000f;
        public static final int scrollView2=0x7f0b007f;
        public static final int select_layout=0x7f0b008d;
        public static final int select_live_data_file=0x7f0b009b;
        public static final int select_parameter=0x7f0b0088;
        public static final int select_widget=0x7f0b0089;
        public static final int start_recording=0x7f0b0098;
        public static final int status=0x7f0b003e;
        public static final int status_title=0x7f0b003d;
        public static final int stop_recording=0x7f0b0099;
        public static final int storedCodesTable=0x7f0b007c;
        public static final int storedCodesText=0x7f0b007b;
        public static final int tableRow1=0x7f0b007d;
        public static final int tableRow5=0x7f0b0081;
        public static final int temperature=0x7f0b0029;
        public static final int textLC1=0x7f0b0051;
        public static final int textLL1=0x7f0b004b;
        public static final int textLL2=0x7f0b004c;
        public static final int textLL3=0x7f0b004d;
        public static final int textLR1=0x7f0b004e;
        public static final int textLR2=0x7f0b004f;
        public static final int textLR3=0x7f0b0050;
        public static final int textUC1=0x7f0b0047;
        public static final int textUL1=0x7f0b0044;
        public static final int textUL2=0x7f0b0045;
        public static final int textUL3=0x7f0b0046;
        public static final int textUR1=0x7f0b0048;
        public static final int textUR2=0x7f0b0049;
        public static final int textUR3=0x7f0b004a;
        public static final int textView1=0x7f0b0000;
        public static final int textView10=0x7f0b0057;
        public static final int textView11=0x7f0b0058;
        public static final int textView12=0x7f0b0059;
        public static final int textView2=0x7f0b0011;
        public static final int textView3=0x7f0b0015;
        public static final int textView4=0x7f0b000e;
        public static final int textView5=0x7f0b0052;
        public static final int textView6=0x7f0b0053;
        public static final int textView7=0x7f0b0054;
        public static final int textView8=0x7f0b0055;
        public static final int textView9=0x7f0b0056;
        public static final int tireDiameterComputed=0x7f0b0075;
        public static final int tireDiameterEnd=0x7f0b0077;
        public static final int tireDiameterTitle=0x7f0b0071;
        public static final int tire_diameter=0x7f0b0025;
        public static final int tire_diameter_cancel=0x7f0b0078;
        public static final int tire_diameter_ok=0x7f0b0079;
        public static final int tire_diameter_title=0x7f0b0076;
        public static final int tire_ratio=0x7f0b0073;
        public static final int tire_width=0x7f0b0072;
        public static final int trouble_codes=0x7f0b0087;
        public static final int trouble_codes_screen_button=0x7f0b0009;
        public static final int trouble_codes_screen_layout=0x7f0b007a;
        public static final int units=0x7f0b0006;
        public static final int value=0x7f0b0005;
        public static final int weight=0x7f0b0024;
        public static final int zoom_button=0x7f0b0060;
        public static final int zoom_gauge=0x7f0b0062;
        public static final int zoom_graph=0x7f0b0061;
        public static final int zoom_live_data_screen=0x7f0b005f;
        public static final int zoom_switcher=0x7f0b005b;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int auto_detect_screen=0x7f030001;
        public static final int bar_graph=0x7f030002;
        public static final int circle=0x7f030003;
        public static final int dyno_run=0x7f030004;
        public static final int dyno_run_screen=0x7f030005;
        public static final int edit_dyno_setup=0x7f030006;
        public static final int gauge=0x7f030007;
        public static final int gear_ratio=0x7f030008;
        public static final int graph=0x7f030009;
        public static final int help=0x7f03000a;
        public static final int live_data_screen_1=0x7f03000b;
        public static final int live_data_screen_1_2_2=0x7f03000c;
        public static final int live_data_screen_2_1=0x7f03000d;
        public static final int live_data_screen_2_2=0x7f03000e;
        public static final int live_data_screen_4_1=0x7f03000f;
        public static final int live_data_screen_4_2=0x7f030010;
        public static final int main=0x7f030011;
        public static final int meter_button=0x7f030012;
        public static final int new_file=0x7f030013;
        public static final int tire_diameter=0x7f030014;
        public static final int trouble_codes_screen=0x7f030015;
    }
    public static final class menu {
        public static final int acceleration_menu=0x7f0a0000;
        public static final int cell_context_menu=0x7f0a0001;
        public static final int live_data_menu=0x7f0a0002;
        public static final int parameters_menu=0x7f0a0003;
        public static final int power_torque_menu=0x7f0a0004;
        public static final int trouble_codes_menu=0x7f0a0005;
    }
    public static final class raw {
        public static final int accel_sample=0x7f060000;
        public static final int ding=0x7f060001;
        public static final int dyno_setup=0x7f060002;
        public static final int pt_sample=0x7f060003;
    }
    public static final class string {
        public static final int acceleration=0x7f090019;
        public static final int app_name=0x7f090000;
        public static final int clear_codes=0x7f09001e;
        public static final int connect=0x7f09001d;
        public static final int connect_to_vehicle=0x7f09001b;
        public static final int dyno_run=0x7f090011;
        public static final int dyno_setup_file=0x7f090012;
        public static final int gauge=0x7f090030;
        public static final int gear_ratio=0x7f090021;
        public static final int graph=0x7f090004;
        public static final int help_connect=0x7f090028;
        public static final int help_double_tap=0x7f09002e;
        public static final int help_drag=0x7f09002d;
        public static final int help_long_press=0x7f09002a;
        public static final int help_options_menu=0x7f090029;
        public static final int help_pinch=0x7f09002c;
        public static final int help_purchase=0x7f090027;
        public static final int help_recorded_data=0x7f09002f;
        public static final int help_swipe=0x7f09002b;
        public static final int help_welcome=0x7f090026;
        public static final int layout=0x7f090006;
        public static final int layout_1=0x7f090009;
        public static final int layout_1_2_2=0x7f09000a;
        public static final int layout_2_1=0x7f09000b;
        public static final int layout_2_2=0x7f09000c;
        public static final int layout_4_1=0x7f09000d;
        public static final int layout_4_2=0x7f09000e;
        public static final int live_data=0x7f090017;
        public static final int live_data_options=0x7f090016;
        public static final int main_menu=0x7f09001f;
        public static final int meter=0x7f090001;
        public static final int meter_1=0x7f090002;
        public static final int new_live_data_file=0x7f090024;
        public static final int open_file=0x7f090020;
        public static final int open_layout=0x7f090022;
        public static final int power_torque=0x7f090018;
        public static final int preferences=0x7f09001a;
        public static final int record=0x7f090008;
        public static final int run_destination_file=0x7f090013;
        public static final int save_layout=0x7f090023;
        public static final int screen=0x7f090007;
        public static final int select_layout=0x7f090014;
        public static final int select_live_data_file=0x7f090025;
        public static final int select_parameter=0x7f090003;
        public static final int select_widget=0x7f090015;
        public static final int start_recording=0x7f09000f;
        public static final int stop_recording=0x7f090010;
        public static final int trouble_codes=0x7f09001c;
        public static final int widet_type=0x7f090005;
    }
    public static final class style {
        public static final int MeterText=0x7f080001;
        public static final int Shadow=0x7f080000;
    }
    public static final class styleable {
        /** Attributes that can be used with a GaugeView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #GaugeView_divisions com.braranex.dynoscan:divisions}</code></td><td> the number of divisions </td></tr>
           <tr><td><code>{@link #GaugeView_innerRimBorderWidth com.braranex.dynoscan:innerRimBorderWidth}</code></td><td> the widths of the rim 's border </td></tr>
           <tr><td><code>{@link #GaugeView_innerRimWidth com.braranex.dynoscan:innerRimWidth}</code></td><td> the widths of the rim 's border </td></tr>
           <tr><td><code>{@link #GaugeView_needleHeight com.braranex.dynoscan:needleHeight}</code></td><td> the width and height of the needle </td></tr>
           <tr><td><code>{@link #GaugeView_needleWidth com.braranex.dynoscan:needleWidth}</code></td><td> the width and height of the needle </td></tr>
           <tr><td><code>{@link #GaugeView_outerBorderWidth com.braranex.dynoscan:outerBorderWidth}</code></td><td> the widths of the rim 's border </td></tr>
           <tr><td><code>{@link #GaugeView_outerRimWidth com.braranex.dynoscan:outerRimWidth}</code></td><td> the widths of the rim 's border </td></tr>
           <tr><td><code>{@link #GaugeView_outerShadowWidth com.braranex.dynoscan:outerShadowWidth}</code></td><td> the width of the shadow </td></tr>
           <tr><td><code>{@link #GaugeView_rangeColors com.braranex.dynoscan:rangeColors}</code></td><td> the colors for different ranges </td></tr>
           <tr><td><code>{@link #GaugeView_rangeValues com.braranex.dynoscan:rangeValues}</code></td><td> the start values and colors of different ranges </td></tr>
           <tr><td><code>{@link #GaugeView_scaleEndValue com.braranex.dynoscan:scaleEndValue}</code></td><td> the values at which the scale starts / ends </td></tr>
           <tr><td><code>{@link #GaugeView_scalePosition com.braranex.dynoscan:scalePosition}</code></td><td> the radius of scale </td></tr>
           <tr><td><code>{@link #GaugeView_scaleStartAngle com.braranex.dynoscan:scaleStartAngle}</code></td><td> the angle at which the scale starts </td></tr>
           <tr><td><code>{@link #GaugeView_scaleStartValue com.braranex.dynoscan:scaleStartValue}</code></td><td> the values at which the scale starts / ends </td></tr>
           <tr><td><code>{@link #GaugeView_showInnerRim com.braranex.dynoscan:showInnerRim}</code></td><td> whether or not to show the inner rim </td></tr>
           <tr><td><code>{@link #GaugeView_showNeedle com.braranex.dynoscan:showNeedle}</code></td><td> whether or not to show the needle </td></tr>
           <tr><td><code>{@link #GaugeView_showOuterBorder com.braranex.dynoscan:showOuterBorder}</code></td><td> whether or not to show the outer border </td></tr>
           <tr><td><code>{@link #GaugeView_showOuterRim com.braranex.dynoscan:showOuterRim}</code></td><td> whether or not to show the outer rim </td></tr>
           <tr><td><code>{@link #GaugeView_showOuterShadow com.braranex.dynoscan:showOuterShadow}</code></td><td> whether or not to show the outer shadow </td></tr>
           <tr><td><code>{@link #GaugeView_showRanges com.braranex.dynoscan:showRanges}</code></td><td> whether or not to draw the ranges </td></tr>
           <tr><td><code>{@link #GaugeView_showScale com.braranex.dynoscan:showScale}</code></td><td> whether or not to draw the scale values </td></tr>
           <tr><td><code>{@link #GaugeView_showText com.braranex.dynoscan:showText}</code></td><td> whether or not to show the text </td></tr>
           <tr><td><code>{@link #GaugeView_subdivisions com.braranex.dynoscan:subdivisions}</code></td><td> the number of subdivisions </td></tr>
           <tr><td><code>{@link #GaugeView_textShadowColor com.braranex.dynoscan:textShadowColor}</code></td><td> color of text shadow </td></tr>
           <tr><td><code>{@link #GaugeView_textUnit com.braranex.dynoscan:textUnit}</code></td><td> unit text </td></tr>
           <tr><td><code>{@link #GaugeView_textUnitColor com.braranex.dynoscan:textUnitColor}</code></td><td> the color of the unit text </td></tr>
           <tr><td><code>{@link #GaugeView_textUnitSize com.braranex.dynoscan:textUnitSize}</code></td><td> the size of the unit text </td></tr>
           <tr><td><code>{@link #GaugeView_textValue com.braranex.dynoscan:textValue}</code></td><td> the value of the text </td></tr>
           <tr><td><code>{@link #GaugeView_textValueColor com.braranex.dynoscan:textValueColor}</code></td><td> the color of the text </td></tr>
           <tr><td><code>{@link #GaugeView_textValueSize com.braranex.dynoscan:textValueSize}</code></td><td> the size of the text </td></tr>
           </table>
           @see #GaugeView_divisions
           @see #GaugeView_innerRimBorderWidth
           @see #GaugeView_innerRimWidth
           @see #GaugeView_needleHeight
           @see #GaugeView_needleWidth
           @see #GaugeView_outerBorderWidth
           @see #GaugeView_outerRimWidth
           @see #GaugeView_outerShadowWidth
           @see #GaugeView_rangeColors
           @see #GaugeView_rangeValues
           @see #GaugeView_scaleEndValue
           @see #GaugeView_scalePosition
           @see #GaugeView_scaleStartAngle
           @see #GaugeView_scaleStartValue
           @see #GaugeView_showInnerRim
           @see #GaugeView_showNeedle
           @see #GaugeView_showOuterBorder
           @see #GaugeView_showOuterRim
           @see #GaugeView_showOuterShadow
           @see #GaugeView_showRanges
           @see #GaugeView_showScale
           @see #GaugeView_showText
           @see #GaugeView_subdivisions
           @see #GaugeView_textShadowColor
           @see #GaugeView_textUnit
           @see #GaugeView_textUnitColor
           @see #GaugeView_textUnitSize
           @see #GaugeView_textValue
           @see #GaugeView_textValueColor
           @see #GaugeView_textValueSize
         */
        public static final int[] GaugeView={
    		0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005,
    		0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009,
    		0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d,
    		0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011,
    		0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015,
    		0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019,
    		0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d,
    		0x7f01001e, 0x7f01001f
           };
        /**
          <p>
          @attr description
          the number of divisions
          <p>This symbol is the offset where the {@link com.braranex.dynoscan.R.attr#divisions} attribute's value can be found in the {@link #GaugeView} array.


          <p>Must be an integer value, such as "<code>100</code>".

          <p>This may also be a reference to a resource (in the form
"<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:]<i>type</i>:<i>name</i></code>")
containing a value of this type.
          @attr name com.braranex.dynoscan:divisions
        */
        public static final int GaugeView_divisions=19;
        /**
          <p>
          @attr description
          the widths of the rim 's border
          <p>This symbol is the offset where the {@link com.braranex.dynoscan.R.attr#innerRimBorderWidth} attribute's value can be found in the {@link #GaugeView} array.


          <p>Must be a dimension value, which is a floating point number appended
with a units identifier such as "<code>14.5sp</code>".
Available units are px (pixels), dip (device independent pixels),
sp (scaled pixels based on preferred font size), in (inches), and
mm (millimeters).


          <p>This may also be a reference to a resource (in the form
"<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:]<i>type</i>:<i>name</i></code>")
containing a value of this type.
          @attr name com.braranex.dynoscan:innerRimBorderWidth
        */
        public static final int GaugeView_innerRimBorderWidth=12;
        /**
          <p>
          @attr description
          the widths of the rim 's border
          <p>This symbol is the offset where the {@link com.braranex.dynoscan.R.attr#innerRimWidth} attribute's value can be found in the {@link #GaugeView} array.


          <p>Must be a dimension value, which is a floating point number appended
with a units identifier such as "<code>14.5sp</code>".
Available units are px (pixels), dip (device independent pixels),
sp (scaled pixels based on preferred font size), in (inches), and
mm (millimeters).


          <p>This may also be a reference to a resource (in the form
"<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:]<i>type</i>:<i>name</i></code>")
containing a value of this type.
          @attr name com.braranex.dynoscan:innerRimWidth
        */
        public static final int GaugeView_innerRimWidth=11;
        /**
          <p>
          @attr description
          the width and height of the needle
          <p>This symbol is the offset where the {@link com.braranex.dynoscan.R.attr#needleHeight} attribute's value can be found in the {@link #GaugeView} array.


          <p>Must be a dimension value, which is a floating point number appended
with a units identifier such as "<code>14.5sp</code>".
Available units are px (pixels), dip (device independent pixels),
sp (scaled pixels based on preferred font size), in (inches), and
mm (millimeters).


          <p>This may also be a reference to a resource (in the form
"<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:]<i>type</i>:<i>name</i></code>")
containing a value of this type.
          @attr name com.braranex.dynoscan:needleHeight
        */
        public static final int GaugeView_needleHeight=14;
        /**
          <p>
          @attr description
          the width and height of the needle
          <p>This symbol is the offset where the {@link com.braranex.dynoscan.R.attr#needleWidth} attribute's value can be found in the {@link #GaugeView} array.


          <p>Must be a dimension value, which is a floating point number appended
with a units identifier such as "<code>14.5sp</code>".
Available units are px (pixels), dip (device independent pixels),
sp (scaled pixels based on preferred font size), in (inches), and
mm (millimeters).


          <p>This may also be a reference to a resource (in the form
"<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:]<i>type</i>:<i>name</i></code>")
containing a value of this type.
          @attr name com.braranex.dynoscan:needleWidth
        */
        public static final int GaugeView_needleWidth=13;
        /**
          <p>
          @attr description
          the radius of scale
          <p>This symbol is the offset where the {@link com.braranex.dynoscan.R.attr#scalePosition} attribute's value can be found in the {@link #GaugeView} array.


          <p>Must be a dimension value, which is a floating point number appended
with a units identifier such as "<code>14.5sp</code>".
Available units are px (pixels), dip (device independent pixels),
sp (scaled pixels based on preferred font size), in (inches), and
mm (millimeters).


          <p>This may also be a reference to a resource (in the form
"<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:]<i>type</i>:<i>name</i></code>")
containing a value of this type.
          @attr name com.braranex.dynoscan:scalePosition
        */
        public static final int GaugeView_scalePosition=15;
        /**
          <p>
          @attr description
          the angle at which the scale starts
          <p>This symbol is the offset where the {@link com.braranex.dynoscan.R.attr#scaleStartAngle} attribute's value can be found in the {@link #GaugeView} array.


          <p>Must be an integer value, such as "<code>100</code>".

          <p>This may also be a reference to a resource (in the form
"<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:]<i>type</i>:<i>name</i></code>")
containing a value of this type.
          @attr name com.braranex.dynoscan:scaleStartAngle
        */
        public static final int GaugeView_scaleStartAngle=18;
        /**
          <p>
          @attr description
          the values at which the scale starts / ends
          <p>This symbol is the offset where the {@link com.braranex.dynoscan.R.attr#scaleStartValue} attribute's value can be found in the {@link #GaugeView} array.


          <p>Must be a floating point value, such as "<code>1.2</code>".

          <p>This may also be a reference to a resource (in the form
"<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:]<i>type</i>:<i>name</i></code>")
containing a value of this type.
          @attr name com.braranex.dynoscan:scaleStartValue
        */
        public static final int GaugeView_scaleStartValue=16;
        /**
          <p>
          @attr description
          the values at which the scale starts / ends
          <p>This symbol is the offset where the {@link com.braranex.dynoscan.R.attr#scaleEndValue} attribute's value can be found in the {@link #GaugeView} array.


          <p>Must be a floating point value, such as "<code>1.2</code>".

          <p>This may also be a reference to a resource (in the form
"<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:]<i>type</i>:<i>name</i></code>")
containing a value of this type.
          @attr name com.braranex.dynoscan:scaleEndValue
        */
        public static final int GaugeView_scaleEndValue=17;
        /**
          <p>
          @attr description
          the number of subdivisions
          <p>This symbol is the offset where the {@link com.braranex.dynoscan.R.attr#subdivisions} attribute's value can be found in the {@link #GaugeView} array.


          <p>Must be an integer value, such as "<code>100</code>".

          <p>This may also be a reference to a resource (in the form
"<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:]<i>type</i>:<i>name</i></code>")
containing a value of this type.
          @attr name com.braranex.dynoscan:subdivisions
        */
        public static final int GaugeView_subdivisions=20;
        /**
          <p>
          @attr description
          the start values and colors of different ranges
          <p>This symbol is the offset where the {@link com.braranex.dynoscan.R.attr#rangeValues} attribute's value can be found in the {@link #GaugeView} array.


          <p>Must be a string value, such as "<code>abc1.2</code>".

          <p>This may also be a reference to a resource (in the form
"<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:]<i>type</i>:<i>name</i></code>")
containing a value of this type.
          @attr name com.braranex.dynoscan:rangeValues
        */
        public static final int GaugeView_rangeValues=21;
        /**
          <p>
          @attr description
          the colors for different ranges
          <p>This symbol is the offset where the {@link com.braranex.dynoscan.R.attr#rangeColors} attribute's value can be found in the {@link #GaugeView} array.


          <p>Must be an integer value, such as "<code>100</code>".

          <p>This may also be a reference to a resource (in the form
"<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:]<i>type</i>:<i>name</i></code>")
containing a value of this type.
          @attr name com.braranex.dynoscan:rangeColors
        */
        public static final int GaugeView_rangeColors=22;
        /**
          <p>
          @attr description
          the value of the text
          <p>This symbol is the offset where the {@link com.braranex.dynoscan.R.attr#textValue} attribute's value can be found in the {@link #GaugeView} array.


          <p>Must be a string value, such as "<code>abc1.2</code>".

          <p>This may also be a reference to a resource (in the form
"<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:]<i>type</i>:<i>name</i></code>")
containing a value of this type.
          @attr name com.braranex.dynoscan:textValue
        */
        public static final int GaugeView_textValue=23;
        /**
          <p>
          @attr description
          the color of the text
          <p>This symbol is the offset where the {@link com.braranex.dynoscan.R.attr#textValueColor} attribute's value can be found in the {@link #GaugeView} array.


          <p>May be a color value, in the form of "<code>#<i>rgb</i></code>",
"<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
"<code>#<i>aarrggbb</i></code>".

          <p>This may also be a reference to a resource (in the form
"<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:]<i>type</i>:<i>name</i></code>")
containing a value of this type.
          @attr name com.braranex.dynoscan:textValueColor
        */
        public static final int GaugeView_textValueColor=24;
        /**
          <p>
          @attr description
          the size of the text
          <p>This symbol is the offset where the {@link com.braranex.dynoscan.R.attr#textValueSize} attribute's value can be found in the {@link #GaugeView} array.


          <p>Must be a dimension value, which is a floating point number appended
with a units identifier such as "<code>14.5sp</code>".
Available units are px (pixels), dip (device independent pixels),
sp (scaled pixels based on preferred font size), in (inches), and
mm (millimeters).


          <p>This may also be a reference to a resource (in the form
"<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:]<i>type</i>:<i>name</i></code>")
containing a value of this type.
          @attr name com.braranex.dynoscan:textValueSize
        */
        public static final int GaugeView_textValueSize=25;
        /**
          <p>
          @attr description
          unit text
          <p>This symbol is the offset where the {@link com.braranex.dynoscan.R.attr#textUnit} attribute's value can be found in the {@link #GaugeView} array.


          <p>Must be a string value, such as "<code>abc1.2</code>".

          <p>This may also be a reference to a resource (in the form
"<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:]<i>type</i>:<i>name</i></code>")
containing a value of this type.
          @attr name com.braranex.dynoscan:textUnit
        */
        public static final int GaugeView_textUnit=26;
        /**
          <p>
          @attr description
          the color of the unit text
          <p>This symbol is the offset where the {@link com.braranex.dynoscan.R.attr#textUnitColor} attribute's value can be found in the {@link #GaugeView} array.


          <p>May be a color value, in the form of "<code>#<i>rgb</i></code>",
"<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
"<code>#<i>aarrggbb</i></code>".

          <p>This may also be a reference to a resource (in the form
"<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:]<i>type</i>:<i>name</i></code>")
containing a value of this type.
          @attr name com.braranex.dynoscan:textUnitColor
        */
        public static final int GaugeView_textUnitColor=27;
        /**
          <p>
          @attr description
          the size of the unit text
          <p>This symbol is the offset where the {@link com.braranex.dynoscan.R.attr#textUnitSize} attribute's value can be found in the {@link #GaugeView} array.


          <p>Must be a dimension value, which is a floating point number appended
with a units identifier such as "<code>14.5sp</code>".
Available units are px (pixels), dip (device independent pixels),
sp (scaled pixels based on preferred font size), in (inches), and
mm (millimeters).


          <p>This may also be a reference to a resource (in the form
"<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:]<i>type</i>:<i>name</i></code>")
containing a value of this type.
          @attr name com.braranex.dynoscan:textUnitSize
        */
        public static final int GaugeView_textUnitSize=28;
        /**
          <p>
          @attr description
          color of text shadow
          <p>This symbol is the offset where the {@link com.braranex.dynoscan.R.attr#textShadowColor} attribute's value can be found in the {@link #GaugeView} array.


          <p>Must be an integer value, such as "<code>100</code>".

          <p>This may also be a reference to a resource (in the form
"<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:]<i>type</i>:<i>name</i></code>")
containing a value of this type.
          @attr name com.braranex.dynoscan:textShadowColor
        */
        public static final int GaugeView_textShadowColor=29;
        /**
          <p>
          @attr description
          the width of the shadow
          <p>This symbol is the offset where the {@link com.braranex.dynoscan.R.attr#outerShadowWidth} attribute's value can be found in the {@link #GaugeView} array.


          <p>Must be a dimension value, which is a floating point number appended
with a units identifier such as "<code>14.5sp</code>".
Available units are px (pixels), dip (device independent pixels),
sp (scaled pixels based on preferred font size), in (inches), and
mm (millimeters).


          <p>This may also be a reference to a resource (in the form
"<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:]<i>type</i>:<i>name</i></code>")
containing a value of this type.
          @attr name com.braranex.dynoscan:outerShadowWidth
        */
        public static final int GaugeView_outerShadowWidth=8;
        /**
          <p>
          @attr description
          the widths of the rim 's border
          <p>This symbol is the offset where the {@link com.braranex.dynoscan.R.attr#outerBorderWidth} attribute's value can be found in the {@link #GaugeView} array.


          <p>Must be a dimension value, which is a floating point number appended
with a units identifier such as "<code>14.5sp</code>".
Available units are px (pixels), dip (device independent pixels),
sp (scaled pixels based on preferred font size), in (inches), and
mm (millimeters).


          <p>This may also be a reference to a resource (in the form
"<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:]<i>type</i>:<i>name</i></code>")
containing a value of this type.
          @attr name com.braranex.dynoscan:outerBorderWidth
        */
        public static final int GaugeView_outerBorderWidth=9;
        /**
          <p>
          @attr description
          the widths of the rim 's border
          <p>This symbol is the offset where the {@link com.braranex.dynoscan.R.attr#outerRimWidth} attribute's value can be found in the {@link #GaugeView} array.


          <p>Must be a dimension value, which is a floating point number appended
with a units identifier such as "<code>14.5sp</code>".
Available units are px (pixels), dip (device independent pixels),
sp (scaled pixels based on preferred font size), in (inches), and
mm (millimeters).


          <p>This may also be a reference to a resource (in the form
"<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:]<i>type</i>:<i>name</i></code>")
containing a value of this type.
          @attr name com.braranex.dynoscan:outerRimWidth
        */
        public static final int GaugeView_outerRimWidth=10;
        /**
          <p>
          @attr description
          whether or not to show the inner rim
          <p>This symbol is the offset where the {@link com.braranex.dynoscan.R.attr#showInnerRim} attribute's value can be found in the {@link #GaugeView} array.


          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".

          <p>This may also be a reference to a resource (in the form
"<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:]<i>type</i>:<i>name</i></code>")
containing a value of this type.
          @attr name com.braranex.dynoscan:showInnerRim
        */
        public static final int GaugeView_showInnerRim=3;
        /**
          <p>
          @attr description
          whether or not to show the needle
          <p>This symbol is the offset where the {@link com.braranex.dynoscan.R.attr#showNeedle} attribute's value can be found in the {@link #GaugeView} array.


          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".

          <p>This may also be a reference to a resource (in the form
"<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:]<i>type</i>:<i>name</i></code>")
containing a value of this type.
          @attr name com.braranex.dynoscan:showNeedle
        */
        public static final int GaugeView_showNeedle=4;
        /**
          <p>
          @attr description
          whether or not to draw the scale values
          <p>This symbol is the offset where the {@link com.braranex.dynoscan.R.attr#showScale} attribute's value can be found in the {@link #GaugeView} array.


          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".

          <p>This may also be a reference to a resource (in the form
"<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:]<i>type</i>:<i>name</i></code>")
containing a value of this type.
          @attr name com.braranex.dynoscan:showScale
        */
        public static final int GaugeView_showScale=5;
        /**
          <p>
          @attr description
          whether or not to draw the ranges
          <p>This symbol is the offset where the {@link com.braranex.dynoscan.R.attr#showRanges} attribute's value can be found in the {@link #GaugeView} array.


          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".

          <p>This may also be a reference to a resource (in the form
"<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:]<i>type</i>:<i>name</i></code>")
containing a value of this type.
          @attr name com.braranex.dynoscan:showRanges
        */
        public static final int GaugeView_showRanges=6;
        /**
          <p>
          @attr description
          whether or not to show the text
          <p>This symbol is the offset where the {@link com.braranex.dynoscan.R.attr#showText} attribute's value can be found in the {@link #GaugeView} array.


          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".

          <p>This may also be a reference to a resource (in the form
"<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:]<i>type</i>:<i>name</i></code>")
containing a value of this type.
          @attr name com.braranex.dynoscan:showText
        */
        public static final int GaugeView_showText=7;
        /**
          <p>
          @attr description
          whether or not to show the outer border
          <p>This symbol is the offset where the {@link com.braranex.dynoscan.R.attr#showOuterBorder} attribute's value can be found in the {@link #GaugeView} array.


          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".

          <p>This may also be a reference to a resource (in the form
"<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:]<i>type</i>:<i>name</i></code>")
containing a value of this type.
          @attr name com.braranex.dynoscan:showOuterBorder
        */
        public static final int GaugeView_showOuterBorder=1;
        /**
          <p>
          @attr description
          whether or not to show the outer rim
          <p>This symbol is the offset where the {@link com.braranex.dynoscan.R.attr#showOuterRim} attribute's value can be found in the {@link #GaugeView} array.


          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".

          <p>This may also be a reference to a resource (in the form
"<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:]<i>type</i>:<i>name</i></code>")
containing a value of this type.
          @attr name com.braranex.dynoscan:showOuterRim
        */
        public static final int GaugeView_showOuterRim=2;
        /**
          <p>
          @attr description
          whether or not to show the outer shadow
          <p>This symbol is the offset where the {@link com.braranex.dynoscan.R.attr#showOuterShadow} attribute's value can be found in the {@link #GaugeView} array.


          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".

          <p>This may also be a reference to a resource (in the form
"<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:]<i>type</i>:<i>name</i></code>")
containing a value of this type.
          @attr name com.braranex.dynoscan:showOuterShadow
        */
        public static final int GaugeView_showOuterShadow=0;
         /** Attributes that can be used with a Graph.
           @see #Graph_plots
           @see #Graph_direction
        */
         public static final int[] Graph={
    		0x7f010000, 0x7f010001
    	};
        /**
          <p>This symbol is the offset where the {@link com.braranex.dynoscan.R.attr#plots} attribute's value can be found in the {@link #Graph} array.
          <p> the number of plots

          <p>Must be an integer value, such as "<code>100</code>".

          <p>This may also be a reference to a resource (in the form
"<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:]<i>type</i>:<i>name</i></code>")
containing a value of this type.
          @attr name com.braranex.dynoscan:plots
        */
        public static final int Graph_plots=0;
        /**
          <p>This symbol is the offset where the {@link com.braranex.dynoscan.R.attr#direction} attribute's value can be found in the {@link #Graph} array.
          <p> the direction to draw plot

          <p>Must be a string value, such as "<code>abc1.2</code>".

          <p>This may also be a reference to a resource (in the form
"<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>") or
theme attribute (in the form
"<code>?[<i>package</i>:]<i>type</i>:<i>name</i></code>")
containing a value of this type.
          @attr name com.braranex.dynoscan:direction
        */
        public static final int Graph_direction=1;
    };
    public static final class xml {
        public static final int generic=0x7f050000;
        public static final int settings=0x7f050001;
    };
};
