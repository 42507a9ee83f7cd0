package com.ixleria.tools;

public final class R {

    public static final class anim {
        public static final int ltools_loading = 2130968576;
    }

    public static final class color {
        public static final int ltools_black = 2131099661;
        public static final int ltools_dlg_text = 2131099656;
        public static final int ltools_dlg_text_black = 2131099657;
        public static final int ltools_dlg_text_light = 2131099653;
        public static final int ltools_help_mask = 2131099654;
        public static final int ltools_help_text = 2131099655;
        public static final int ltools_item_focused = 2131099651;
        public static final int ltools_item_normal = 2131099652;
        public static final int ltools_item_pressed = 2131099649;
        public static final int ltools_item_pressed_black = 2131099650;
        public static final int ltools_light_gray = 2131099662;
        public static final int ltools_progress_circle = 2131099658;
        public static final int ltools_transparent_background = 2131099659;
        public static final int ltools_white = 2131099660;
    }

    public static final class dimen {
        public static final int ltools_btn_height = 2131230721;
        public static final int ltools_btn_width = 2131230720;
        public static final int ltools_dlg_icon_size = 2131230735;
        public static final int ltools_dlg_max_width = 2131230727;
        public static final int ltools_dlg_min_width = 2131230726;
        public static final int ltools_dlg_padding_bottom = 2131230723;
        public static final int ltools_dlg_padding_left = 2131230724;
        public static final int ltools_dlg_padding_right = 2131230725;
        public static final int ltools_dlg_padding_top = 2131230722;
        public static final int ltools_dlg_text_small_size = 2131230736;
        public static final int ltools_margin_large = 2131230729;
        public static final int ltools_margin_min = 2131230733;
        public static final int ltools_margin_normal = 2131230730;
        public static final int ltools_margin_small = 2131230731;
        public static final int ltools_margin_xlarge = 2131230728;
        public static final int ltools_margin_xsmall = 2131230732;
        public static final int ltools_seekbar_min_width = 2131230734;
    }

    public static final class drawable {
        public static final int ltools_add = 2130837539;
        public static final int ltools_arrow_right = 2130837540;
        public static final int ltools_arrow_right_focused = 2130837541;
        public static final int ltools_arrow_right_normal = 2130837542;
        public static final int ltools_arrow_right_pressed = 2130837543;
        public static final int ltools_btn_brown = 2130837544;
        public static final int ltools_btn_brown_focused = 2130837545;
        public static final int ltools_btn_brown_normal = 2130837546;
        public static final int ltools_btn_brown_pressed = 2130837547;
        public static final int ltools_btn_gray = 2130837548;
        public static final int ltools_btn_gray_focused = 2130837549;
        public static final int ltools_btn_gray_normal = 2130837550;
        public static final int ltools_btn_gray_pressed = 2130837551;
        public static final int ltools_btn_more = 2130837552;
        public static final int ltools_btn_more_normal = 2130837553;
        public static final int ltools_btn_more_pressed = 2130837554;
        public static final int ltools_checkbox = 2130837555;
        public static final int ltools_checkbox_checked = 2130837556;
        public static final int ltools_checkbox_focused = 2130837557;
        public static final int ltools_checkbox_normal = 2130837558;
        public static final int ltools_checkbox_pressed = 2130837559;
        public static final int ltools_dlg_bg = 2130837560;
        public static final int ltools_dlg_bg_black = 2130837561;
        public static final int ltools_help_close = 2130837562;
        public static final int ltools_help_close_disabled = 2130837563;
        public static final int ltools_help_close_normal = 2130837564;
        public static final int ltools_help_close_pressed = 2130837565;
        public static final int ltools_icon = 2130837566;
        public static final int ltools_list_item_bg = 2130837567;
        public static final int ltools_none = 2130837568;
        public static final int ltools_radio = 2130837569;
        public static final int ltools_radio_focused = 2130837570;
        public static final int ltools_radio_normal = 2130837571;
        public static final int ltools_radio_pressed = 2130837572;
        public static final int ltools_rotate270 = 2130837573;
        public static final int ltools_rotate90 = 2130837574;
        public static final int ltools_seekbar_bg = 2130837575;
        public static final int ltools_seekbar_fg = 2130837576;
        public static final int ltools_seekbar_style = 2130837577;
        public static final int ltools_seekbar_thumb = 2130837578;
        public static final int ltools_seekbar_thumb_normal = 2130837579;
        public static final int ltools_seekbar_thumb_pressed = 2130837580;
        public static final int ltools_tab_bg = 2130837581;
        public static final int ltools_tab_bg_focused = 2130837582;
        public static final int ltools_tab_bg_normal = 2130837583;
        public static final int ltools_tab_bg_pressed = 2130837584;
        public static final int ltools_textedit = 2130837585;
        public static final int ltools_textedit_focused = 2130837586;
        public static final int ltools_textedit_normal = 2130837587;
        public static final int ltools_textedit_pressed = 2130837588;
        public static final int ltools_view_bg = 2130837589;
        public static final int ltools_view_bg_focus = 2130837590;
    }

    public static final class id {
        public static final int btnResizeCancel = 2131361821;
        public static final int btnResizeOk = 2131361820;
        public static final int btnResizeRemove = 2131361822;
        public static final int btnResizeResize = 2131361819;
        public static final int btn_negative = 2131361830;
        public static final int btn_neutral = 2131361831;
        public static final int btn_positive = 2131361832;
        public static final int check_hide = 2131361824;
        public static final int grid = 2131361826;
        public static final int help_bar_layout = 2131361835;
        public static final int help_close_btn = 2131361837;
        public static final int help_close_txt = 2131361836;
        public static final int imgScale270 = 2131361817;
        public static final int imgScale90 = 2131361818;
        public static final int img_icon = 2131361811;
        public static final int layout_btn = 2131361829;
        public static final int layout_content = 2131361806;
        public static final int layout_line = 2131361828;
        public static final int layout_mask = 2131361838;
        public static final int list = 2131361827;
        public static final int progress_bar = 2131361833;
        public static final int progress_info = 2131361834;
        public static final int progress_running = 2131361839;
        public static final int trim_view = 2131361816;
        public static final int txt_info = 2131361823;
        public static final int txt_msg = 2131361825;
        public static final int txt_title = 2131361799;
    }

    public static final class layout {
        public static final int ltools_activity_img_edit = 2130903052;
        public static final int ltools_dlg_check = 2130903053;
        public static final int ltools_dlg_frame = 2130903054;
        public static final int ltools_dlg_frame_black = 2130903055;
        public static final int ltools_dlg_update_progress = 2130903056;
        public static final int ltools_item_goto = 2130903057;
        public static final int ltools_item_goto_black = 2130903058;
        public static final int ltools_item_icon_h = 2130903059;
        public static final int ltools_item_icon_h_black = 2130903060;
        public static final int ltools_item_icon_v = 2130903061;
        public static final int ltools_item_icon_v_black = 2130903062;
        public static final int ltools_item_simple = 2130903063;
        public static final int ltools_item_simple_black = 2130903064;
        public static final int ltools_item_single_choice = 2130903065;
        public static final int ltools_item_single_choice_black = 2130903066;
        public static final int ltools_layout_help_bar = 2130903067;
        public static final int ltools_layout_progress_mask = 2130903068;
    }

    public static final class string {
        public static final int itools_net_update_connect = 2131165244;
        public static final int itools_net_update_desc = 2131165239;
        public static final int itools_net_update_download = 2131165240;
        public static final int itools_net_update_failed = 2131165241;
        public static final int itools_net_update_new = 2131165237;
        public static final int itools_net_update_none = 2131165243;
        public static final int itools_net_update_outdate = 2131165236;
        public static final int itools_net_update_update = 2131165242;
        public static final int itools_net_update_version = 2131165238;
        public static final int ltools_app_name = 2131165214;
        public static final int ltools_camera = 2131165233;
        public static final int ltools_cancel = 2131165229;
        public static final int ltools_crash_memory = 2131165223;
        public static final int ltools_crash_unknown = 2131165222;
        public static final int ltools_delete = 2131165235;
        public static final int ltools_desc_not_prompt = 2131165221;
        public static final int ltools_desc_null = 2131165226;
        public static final int ltools_edit = 2131165234;
        public static final int ltools_for_test = 2131165225;
        public static final int ltools_info = 2131165215;
        public static final int ltools_install = 2131165220;
        public static final int ltools_load = 2131165232;
        public static final int ltools_no_prompt = 2131165216;
        public static final int ltools_not_longer_show = 2131165219;
        public static final int ltools_reset = 2131165230;
        public static final int ltools_return = 2131165227;
        public static final int ltools_save = 2131165231;
        public static final int ltools_save_image = 2131165228;
        public static final int ltools_without_browser = 2131165224;
        public static final int ltools_without_market = 2131165218;
        public static final int ltools_without_sdcard = 2131165217;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296256;
        public static final int AppTheme = 2131296257;
        public static final int LToolsAnimationX = 2131296272;
        public static final int LToolsBottomDlg = 2131296260;
        public static final int LToolsButtonStyle = 2131296268;
        public static final int LToolsCheckBoxStyle = 2131296270;
        public static final int LToolsDimBgDlg = 2131296258;
        public static final int LToolsFullScreenDlg = 2131296261;
        public static final int LToolsGrayDlg = 2131296262;
        public static final int LToolsImageViewStyle = 2131296267;
        public static final int LToolsLightNoTitle = 2131296273;
        public static final int LToolsNoAnimation = 2131296271;
        public static final int LToolsNormalDlg = 2131296259;
        public static final int LToolsProgressBarStyle1 = 2131296263;
        public static final int LToolsRadioButtonStyle = 2131296264;
        public static final int LToolsSeekBarStyle = 2131296265;
        public static final int LToolsTextEditStyle = 2131296269;
        public static final int LToolsTextViewStyle = 2131296266;
    }
}
