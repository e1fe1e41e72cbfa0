package com.google.firebase.firebase_common;

public final class R {
    private R() {
    }



    public static final class bool {
        private bool() {
        }



        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class color {
        private color() {
        }



        public static final int notification_action_color_filter = 2131099810;
        public static final int notification_icon_bg_color = 2131099812;
        public static final int notification_material_background_media_default_color = 2131099814;
        public static final int primary_text_default_material_dark = 2131099822;
        public static final int ripple_material_light = 2131099830;
        public static final int secondary_text_default_material_dark = 2131099831;
        public static final int secondary_text_default_material_light = 2131099832;
    }

    public static final class dimen {
        private dimen() {
        }



        public static final int compat_button_inset_horizontal_material = 2131165267;
        public static final int compat_button_inset_vertical_material = 2131165268;
        public static final int compat_button_padding_horizontal_material = 2131165269;
        public static final int compat_button_padding_vertical_material = 2131165270;
        public static final int compat_control_corner_material = 2131165271;
        public static final int notification_action_icon_size = 2131165391;
        public static final int notification_action_text_size = 2131165392;
        public static final int notification_big_circle_margin = 2131165393;
        public static final int notification_content_margin_start = 2131165394;
        public static final int notification_large_icon_height = 2131165395;
        public static final int notification_large_icon_width = 2131165396;
        public static final int notification_main_column_padding_top = 2131165397;
        public static final int notification_media_narrow_margin = 2131165398;
        public static final int notification_right_icon_size = 2131165399;
        public static final int notification_right_side_padding_top = 2131165400;
        public static final int notification_small_icon_background_padding = 2131165401;
        public static final int notification_small_icon_size_as_large = 2131165402;
        public static final int notification_subtext_size = 2131165403;
        public static final int notification_top_pad = 2131165404;
        public static final int notification_top_pad_large_text = 2131165405;
    }

    public static final class drawable {
        private drawable() {
        }



        public static final int notification_action_background = 2131230938;
        public static final int notification_bg = 2131230939;
        public static final int notification_bg_low = 2131230940;
        public static final int notification_bg_low_normal = 2131230941;
        public static final int notification_bg_low_pressed = 2131230942;
        public static final int notification_bg_normal = 2131230943;
        public static final int notification_bg_normal_pressed = 2131230944;
        public static final int notification_icon_background = 2131230947;
        public static final int notification_template_icon_bg = 2131230950;
        public static final int notification_template_icon_low_bg = 2131230951;
        public static final int notification_tile_bg = 2131230952;
        public static final int notify_panel_notification_icon_bg = 2131230953;
    }

    public static final class id {
        private id() {
        }



        public static final int action0 = 2131296271;
        public static final int action_container = 2131296279;
        public static final int action_divider = 2131296281;
        public static final int action_image = 2131296282;
        public static final int action_text = 2131296292;
        public static final int actions = 2131296293;
        public static final int async = 2131296334;
        public static final int blocking = 2131296341;
        public static final int cancel_action = 2131296359;
        public static final int chronometer = 2131296372;
        public static final int end_padder = 2131296458;
        public static final int forever = 2131296491;
        public static final int icon = 2131296538;
        public static final int icon_group = 2131296539;
        public static final int info = 2131296551;
        public static final int italic = 2131296555;
        public static final int line1 = 2131296569;
        public static final int line3 = 2131296570;
        public static final int media_actions = 2131296615;
        public static final int normal = 2131296650;
        public static final int notification_background = 2131296655;
        public static final int notification_main_column = 2131296656;
        public static final int notification_main_column_container = 2131296657;
        public static final int right_icon = 2131296755;
        public static final int right_side = 2131296756;
        public static final int status_bar_latest_event_content = 2131296851;
        public static final int text = 2131296870;
        public static final int text2 = 2131296871;
        public static final int time = 2131296906;
        public static final int title = 2131296911;
    }

    public static final class integer {
        private integer() {
        }



        public static final int cancel_button_image_alpha = 2131361796;
        public static final int google_play_services_version = 2131361800;
        public static final int status_bar_notification_info_maxnum = 2131361807;
    }

    public static final class layout {
        private layout() {
        }


        public static final int notification_action = 2131492976;
        public static final int notification_action_tombstone = 2131492977;
        public static final int notification_media_action = 2131492979;
        public static final int notification_media_cancel_action = 2131492980;
        public static final int notification_template_big_media = 2131492982;
        public static final int notification_template_big_media_custom = 2131492983;
        public static final int notification_template_big_media_narrow = 2131492984;
        public static final int notification_template_big_media_narrow_custom = 2131492985;
        public static final int notification_template_custom_big = 2131492986;
        public static final int notification_template_icon_group = 2131492987;
        public static final int notification_template_lines_media = 2131492988;
        public static final int notification_template_media = 2131492989;
        public static final int notification_template_media_custom = 2131492990;
        public static final int notification_template_part_chronometer = 2131492991;
        public static final int notification_template_part_time = 2131492992;
    }

    public static final class string {
        private string() {
        }


        public static final int common_google_play_services_unknown_issue = 2131755119;
        public static final int status_bar_notification_info_overflow = 2131755433;
    }

    public static final class style {
        private style() {
        }



        public static final int TextAppearance_Compat_Notification = 2131820836;
        public static final int TextAppearance_Compat_Notification_Info = 2131820837;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131820838;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131820839;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131820840;
        public static final int TextAppearance_Compat_Notification_Media = 2131820841;
        public static final int TextAppearance_Compat_Notification_Time = 2131820842;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131820843;
        public static final int TextAppearance_Compat_Notification_Title = 2131820844;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131820845;
        public static final int Widget_Compat_NotificationActionContainer = 2131821012;
        public static final int Widget_Compat_NotificationActionText = 2131821013;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] FontFamily = {
                2130968820, 2130968821, 2130968822, 2130968823,
                2130968824, 2130968825 };
        public static final int[] FontFamilyFont = {
                16844082, 16844083, 16844095, 16844143,
                16844144, 2130968818, 2130968826, 2130968827,
                2130968828, 2130969164 };
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
    }

    public static final class attr {
        private attr() {
        }



        public static final int font = 2130968818;
        public static final int fontProviderAuthority = 2130968820;
        public static final int fontProviderCerts = 2130968821;
        public static final int fontProviderFetchStrategy = 2130968822;
        public static final int fontProviderFetchTimeout = 2130968823;
        public static final int fontProviderPackage = 2130968824;
        public static final int fontProviderQuery = 2130968825;
        public static final int fontStyle = 2130968826;
        public static final int fontWeight = 2130968828;
    }
}
