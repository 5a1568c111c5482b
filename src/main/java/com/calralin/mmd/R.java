package com.calralin.mmd;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int chevron_dotted_down = 2131165313;

    public static int chevron_dotted_left = 2131165314;

    public static int chevron_dotted_right = 2131165315;

    public static int chevron_dotted_up = 2131165316;

    public static int chevron_filled_down = 2131165317;

    public static int chevron_filled_left = 2131165318;

    public static int chevron_filled_right = 2131165319;

    public static int chevron_filled_up = 2131165320;

    public static int ic_loader_background = 2131165338;

    public static int ic_loader_foreground = 2131165339;
  }

  public static final class font {
    private font() {}

    public static int lato_black = 2131230720;

    public static int lato_black_italic = 2131230721;

    public static int lato_bold = 2131230722;

    public static int lato_bold_italic = 2131230723;

    public static int lato_italic = 2131230724;

    public static int lato_light = 2131230725;

    public static int lato_light_italic = 2131230726;

    public static int lato_regular = 2131230727;

    public static int lato_semi_bold = 2131230728;

    public static int lato_thin = 2131230729;

    public static int lato_thin_italic = 2131230730;
  }

  public static final class string {
    private string() {}

    public static int bottom_sheet_collapse_description = 2131755040;

    public static int bottom_sheet_dismiss_description = 2131755041;

    public static int bottom_sheet_expand_description = 2131755042;

    public static int date_picker_current_selection = 2131755061;

    public static int date_picker_entered_date = 2131755062;

    public static int date_picker_entered_date_mode = 2131755063;

    public static int date_picker_input_date = 2131755064;

    public static int date_picker_input_date_not_allowed = 2131755065;

    public static int date_picker_input_date_not_match_pattern = 2131755066;

    public static int date_picker_input_date_out_of_range = 2131755067;

    public static int date_picker_none = 2131755068;

    public static int date_picker_select_date = 2131755069;

    public static int date_picker_selected_date_mode = 2131755070;

    public static int date_picker_today = 2131755071;

    public static int default_error_msg = 2131755073;

    public static int time_picker_am = 2131755294;

    public static int time_picker_hour = 2131755295;

    public static int time_picker_hour_24h_suffix = 2131755296;

    public static int time_picker_hour_selection = 2131755297;

    public static int time_picker_hour_suffix = 2131755298;

    public static int time_picker_hour_text_field = 2131755299;

    public static int time_picker_minute = 2131755300;

    public static int time_picker_minute_selection = 2131755301;

    public static int time_picker_minute_suffix = 2131755302;

    public static int time_picker_minute_text_field = 2131755303;

    public static int time_picker_period_toggle_description = 2131755304;

    public static int time_picker_pm = 2131755305;
  }
}
