package com.solnerel;

public final class R {
  private R() {}

  public static final class string {
    private string() {}

    public static final int app_name;

    public static final int pref_speakerphone_default;

    public static final int pref_speakerphone_dlg;

    public static final int pref_speakerphone_key;

    public static final int pref_speakerphone_title;

    static {
    
        app_name = 0x7f110058;
    
        pref_speakerphone_default = 0x7f110414;
    
        pref_speakerphone_dlg = 0x7f110415;
    
        pref_speakerphone_key = 0x7f110416;
    
        pref_speakerphone_title = 0x7f110417;
    
    }
  }
}
