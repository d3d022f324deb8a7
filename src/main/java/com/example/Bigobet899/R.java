package com.example.Bigobet899;

/** Application-style R class, including non-final resource IDs. */
public final class R {

  private R() {}

  public static final class color {
    public static int colorAccent = 0x7f05002b;
    public static int colorPrimary = 0x7f05002c;
    public static int colorPrimaryDark = 0x7f05002d;
    public static int ic_launcher_background = 0x7f050043;

    private color() {}
  }

  public static final class drawable {
    public static int ic_launcher_background = 0x7f070073;
    public static int ic_launcher_foreground = 0x7f070074;
    public static int ic_notification = 0x7f070075;
    public static int splash = 0x7f070082;

    private drawable() {}
  }

  public static final class id {
    public static int gifImageView = 0x7f080059;
    public static int messageTextView = 0x7f08006b;
    public static int titleTextView = 0x7f0800ae;
    public static int webview = 0x7f0800bb;

    private id() {}
  }

  public static final class layout {
    public static int activity_chat_bubble = 0x7f0b001c;
    public static int activity_main = 0x7f0b001d;
    public static int activity_splash = 0x7f0b001e;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0c0000;
    public static int ic_launcher_foreground = 0x7f0c0001;
    public static int ic_launcher_round = 0x7f0c0002;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 0x7f0e001c;
    public static int gcm_defaultSenderId = 0x7f0e0037;
    public static int google_api_key = 0x7f0e0038;
    public static int google_app_id = 0x7f0e0039;
    public static int google_crash_reporting_api_key = 0x7f0e003a;
    public static int google_storage_bucket = 0x7f0e003b;
    public static int project_id = 0x7f0e003c;

    private string() {}
  }

  public static final class style {
    public static int Theme_Bigobet899 = 0x7f0f010a;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 0x7f110000;
    public static int data_extraction_rules = 0x7f110001;

    private xml() {}
  }
}
