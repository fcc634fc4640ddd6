package com.synolor.eisenhower;

public final class R {
  private R() {}

  public static final class color {
    public static int ic_launcher_background = 0x7f04002c;
    private color() {}
  }

  public static final class drawable {
    public static int ic_launcher_foreground = 0x7f060025;
    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0b0000;
    public static int ic_launcher_round = 0x7f0b0001;
    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 0x7f0d0001;
    public static int widget_calendar_desc = 0x7f0d005a;
    public static int widget_calendar_label = 0x7f0d005b;
    public static int widget_description = 0x7f0d005c;
    public static int widget_focus_desc = 0x7f0d005d;
    public static int widget_focus_label = 0x7f0d005e;
    public static int widget_matrix_label = 0x7f0d005f;
    private string() {}
  }

  public static final class style {
    public static int Theme_Eisenhower = 0x7f0e002a;
    private style() {}
  }

  public static final class xml {
    public static int calendar_widget_info = 0x7f100000;
    public static int eisenhower_widget_info = 0x7f100001;
    public static int focus_widget_info = 0x7f100002;
    private xml() {}
  }
}
