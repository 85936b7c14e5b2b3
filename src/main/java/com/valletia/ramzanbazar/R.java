package com.valletia.ramzanbazar;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int button_non_subsidized=0x7f020001;
        public static final int button_selling_quantity=0x7f020002;
        public static final int button_subsidized=0x7f020003;
        public static final int button_utility_store=0x7f020004;
        public static final int deleteoffstate=0x7f020005;
        public static final int deleteorignal=0x7f020006;
        public static final int header_big=0x7f020007;
        public static final int header_mid=0x7f020008;
        public static final int header_small=0x7f020009;
        public static final int icon=0x7f02000a;
        public static final int icon_10=0x7f02000b;
        public static final int icon_11=0x7f02000c;
        public static final int icon_12=0x7f02000d;
        public static final int icon_13=0x7f02000e;
        public static final int icon_17=0x7f02000f;
        public static final int icon_19=0x7f020010;
        public static final int icon_2=0x7f020011;
        public static final int icon_21=0x7f020012;
        public static final int icon_22=0x7f020013;
        public static final int icon_23=0x7f020014;
        public static final int icon_3=0x7f020015;
        public static final int icon_30=0x7f020016;
        public static final int icon_31=0x7f020017;
        public static final int icon_38=0x7f020018;
        public static final int icon_39=0x7f020019;
        public static final int icon_5=0x7f02001a;
        public static final int icon_6=0x7f02001b;
        public static final int icon_7=0x7f02001c;
        public static final int icon_8=0x7f02001d;
        public static final int icon_9=0x7f02001e;
        public static final int kheera=0x7f02001f;
        public static final int lehson=0x7f020020;
        public static final int location=0x7f020021;
        public static final int location_off=0x7f020022;
        public static final int location_red=0x7f020023;
        public static final int num_rupay=0x7f020024;
        public static final int old_picture=0x7f020025;
        public static final int old_save=0x7f020026;
        public static final int old_saveoff=0x7f020027;
        public static final int old_submit=0x7f020028;
        public static final int old_submitoff=0x7f020029;
        public static final int picture=0x7f02002a;
        public static final int picture_off=0x7f02002b;
        public static final int refresh=0x7f02002c;
        public static final int refreshoff=0x7f02002d;
        public static final int save=0x7f02002e;
        public static final int save_off=0x7f02002f;
        public static final int star_0=0x7f020030;
        public static final int star_1=0x7f020031;
        public static final int star_2=0x7f020032;
        public static final int star_3=0x7f020033;
        public static final int submit=0x7f020034;
        public static final int submit_off=0x7f020035;
        public static final int submitoffstate=0x7f020036;
        public static final int submitorignal=0x7f020037;
        public static final int syncingbackground=0x7f020038;
        public static final int unsent=0x7f020039;
        public static final int unsentoff=0x7f02003a;
    }
    public static final class id {
        public static final int autocompletetextview_bazar=0x7f080009;
        public static final int button_delete=0x7f080026;
        public static final int button_save=0x7f08000c;
        public static final int button_submit=0x7f08000d;
        public static final int checkbox_isoperational=0x7f080012;
        public static final int dialog_checkbox=0x7f08001a;
        public static final int dialog_edittext_price=0x7f080018;
        public static final int dialog_linearlayout=0x7f080013;
        public static final int dialog_multi_values=0x7f08001c;
        public static final int dialog_ratingbar=0x7f080019;
        public static final int dialog_textview_item_name=0x7f080015;
        public static final int dialog_textview_originalprice=0x7f080016;
        public static final int dialog_textview_price=0x7f080017;
        public static final int dialog_total_selling_quantity=0x7f08001b;
        public static final int header=0x7f080000;
        public static final int horizontalscrollview=0x7f08000a;
        public static final int horizontalscrollview_takepicture=0x7f080010;
        public static final int icon_image=0x7f08001f;
        public static final int icon_information=0x7f08001e;
        public static final int icon_layout=0x7f08001d;
        public static final int imagebutton_location=0x7f080008;
        public static final int imagebutton_non_subsidized=0x7f080005;
        public static final int imagebutton_picture=0x7f080007;
        public static final int imagebutton_selling_quantity=0x7f080006;
        public static final int imagebutton_subsidized=0x7f080003;
        public static final int imagebutton_takepicture=0x7f08000f;
        public static final int imagebutton_utility_store=0x7f080004;
        public static final int linearlayout_body=0x7f080002;
        public static final int linearlayout_horizonalgrid=0x7f08000b;
        public static final int linearlayout_list_item=0x7f080021;
        public static final int linearlayout_picture=0x7f080022;
        public static final int linearlayout_takepicture=0x7f080011;
        public static final int listviewunsentlist=0x7f08000e;
        public static final int previewpicture=0x7f080020;
        public static final int scrollview=0x7f080001;
        public static final int spinner_districts=0x7f080014;
        public static final int textview_bazar=0x7f080024;
        public static final int textview_datetime=0x7f080023;
        public static final int textview_gps_location=0x7f080025;
    }
    public static final class layout {
        public static final int activity_homepage=0x7f030000;
        public static final int activity_nonsubsidized=0x7f030001;
        public static final int activity_subsidized=0x7f030002;
        public static final int activity_unsent=0x7f030003;
        public static final int activity_utility_store=0x7f030004;
        public static final int activty_splashscreen=0x7f030005;
        public static final int layout_dialog_district=0x7f030006;
        public static final int layout_dialog_rating=0x7f030007;
        public static final int layout_icon=0x7f030008;
        public static final int layout_imagepreview=0x7f030009;
        public static final int layout_unsent=0x7f03000a;
    }
    public static final class raw {
        public static final int tasks=0x7f040000;
    }
    public static final class string {
        public static final int action_settings=0x7f060001;
        public static final int app_name=0x7f060000;
        public static final int hello_world=0x7f060002;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
    }
}
