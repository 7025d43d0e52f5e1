package com.example.saprmarks;

public final class R {
  private R() {}

  public static final class color {
    public static int black = 0x7f050021;
    public static int ic_launcher_background = 0x7f050036;
    public static int purple_200 = 0x7f05004d;
    public static int purple_500 = 0x7f05004e;
    public static int purple_700 = 0x7f05004f;
    public static int teal_200 = 0x7f05005c;
    public static int teal_700 = 0x7f05005d;
    public static int white = 0x7f050062;

    private color() {}
  }

  public static final class drawable {
    public static int ic_launcher_background = 0x7f07005d;
    public static int ic_launcher_foreground = 0x7f07005e;
    public static int logo = 0x7f07005f;

    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0c0000;
    public static int ic_launcher_round = 0x7f0c0001;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 0x7f0d001c;
    public static int app_version = 0x7f0d001d;
    public static int appearance = 0x7f0d001e;
    public static int btn_close = 0x7f0d0020;
    public static int btn_current = 0x7f0d0021;
    public static int btn_even = 0x7f0d0022;
    public static int btn_get_schedule = 0x7f0d0023;
    public static int btn_group = 0x7f0d0024;
    public static int btn_odd = 0x7f0d0025;
    public static int btn_understood = 0x7f0d0026;
    public static int day_fri = 0x7f0d0030;
    public static int day_mon = 0x7f0d0031;
    public static int day_satur = 0x7f0d0032;
    public static int day_thurs = 0x7f0d0033;
    public static int day_tues = 0x7f0d0034;
    public static int day_wednes = 0x7f0d0035;
    public static int default_student = 0x7f0d0038;
    public static int default_unknown = 0x7f0d0039;
    public static int desc_back = 0x7f0d003a;
    public static int desc_filter = 0x7f0d003b;
    public static int desc_group_marks = 0x7f0d003c;
    public static int desc_logo = 0x7f0d003d;
    public static int desc_menu = 0x7f0d003e;
    public static int dialog_about_title = 0x7f0d003f;
    public static int dialog_credentials_desc = 0x7f0d0040;
    public static int dialog_credentials_title = 0x7f0d0041;
    public static int dialog_login = 0x7f0d0042;
    public static int dialog_password = 0x7f0d0043;
    public static int display_windows = 0x7f0d0044;
    public static int enter = 0x7f0d0046;
    public static int enter_to_system = 0x7f0d0047;
    public static int error_authority = 0x7f0d0048;
    public static int error_empty_credentials = 0x7f0d0049;
    public static int filter_classroom = 0x7f0d004a;
    public static int filter_group = 0x7f0d004b;
    public static int filter_teacher = 0x7f0d004c;
    public static int lang_en = 0x7f0d004f;
    public static int lang_ru = 0x7f0d0050;
    public static int language = 0x7f0d0051;
    public static int lesson_lab = 0x7f0d0052;
    public static int lesson_lec = 0x7f0d0053;
    public static int lesson_prac = 0x7f0d0054;
    public static int login = 0x7f0d0055;
    public static int menu_about = 0x7f0d008f;
    public static int menu_credentials = 0x7f0d0090;
    public static int menu_logout = 0x7f0d0091;
    public static int menu_main = 0x7f0d0092;
    public static int menu_parse_marks = 0x7f0d0093;
    public static int menu_rating = 0x7f0d0094;
    public static int menu_schedule = 0x7f0d0095;
    public static int menu_settings = 0x7f0d0096;
    public static int my_marks = 0x7f0d0097;
    public static int no_data_about_group = 0x7f0d0099;
    public static int no_last_update = 0x7f0d009a;
    public static int password = 0x7f0d009c;
    public static int placeholder_select_value = 0x7f0d009d;
    public static int rating_group = 0x7f0d00a0;
    public static int rating_inst = 0x7f0d00a1;
    public static int rating_not_loaded = 0x7f0d00a2;
    public static int show_empty_lessons = 0x7f0d00a5;
    public static int site = 0x7f0d00a6;
    public static int student = 0x7f0d00ac;
    public static int support_telegram = 0x7f0d00ad;
    public static int theme_amoled = 0x7f0d00b1;
    public static int theme_cyberpunk = 0x7f0d00b2;
    public static int theme_midnight = 0x7f0d00b3;
    public static int theme_selection = 0x7f0d00b4;
    public static int theme_system = 0x7f0d00b5;
    public static int title_schedule = 0x7f0d00b6;
    public static int updated = 0x7f0d00b9;

    private string() {}
  }

  public static final class style {
    public static int Theme_SaprMarks = 0x7f0e010e;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 0x7f100000;
    public static int data_extraction_rules = 0x7f100001;
    public static int locales_config = 0x7f100002;

    private xml() {}
  }
}
