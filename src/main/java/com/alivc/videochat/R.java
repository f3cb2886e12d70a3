package com.alivc.videochat;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static final int black = 0x7f060032;

    public static final int light_black;

    public static final int light_green;

    public static final int light_red;

    static {
    
        light_black = 0x7f0600d6;
    
        light_green = 0x7f0600d9;
    
        light_red = 0x7f0600da;
    
    }
  }

  public static final class drawable {
    private drawable() {}

    public static final int background_oval = 0x7f080089;

    public static final int background_rect = 0x7f08008b;

    public static final int shape_oval_black = 0x7f080215;

    public static final int shape_rect_black = 0x7f080216;
  }

  public static final class id {
    private id() {}

    public static final int audio_bitrate;

    public static final int audio_fps;

    public static final int back;

    public static final int big_window_layout;

    public static final int clear;

    public static final int close;

    public static final int close_relative = 0x7f0900f1;

    public static final int cpu_change;

    public static final int current_cpu;

    public static final int current_mem;

    public static final int data_list;

    public static final int diagram_list;

    public static final int log_check;

    public static final int mem_change;

    public static final int opera_button = 0x7f09024c;

    public static final int preview_button = 0x7f090266;

    public static final int pts;

    public static final int push_button = 0x7f09027c;

    public static final int push_chart_log;

    public static final int push_status_log;

    public static final int small_window_layout;

    public static final int stop;

    public static final int text;

    public static final int video_bitrate;

    public static final int video_fps;

    static {
    
        audio_bitrate = 0x7f090085;
    
        audio_fps = 0x7f09008b;
    
        back = 0x7f090094;
    
        big_window_layout = 0x7f0900a8;
    
        clear = 0x7f0900ed;
    
        close = 0x7f0900f0;
    
        cpu_change = 0x7f0900fb;
    
        current_cpu = 0x7f0900fe;
    
        current_mem = 0x7f0900ff;
    
        data_list = 0x7f090105;
    
        diagram_list = 0x7f090133;
    
        log_check = 0x7f0901f9;
    
        mem_change = 0x7f090226;
    
        pts = 0x7f09026f;
    
        push_chart_log = 0x7f09027d;
    
        push_status_log = 0x7f090283;
    
        small_window_layout = 0x7f0902ef;
    
        stop = 0x7f090305;
    
        text = 0x7f09032a;
    
        video_bitrate = 0x7f09039c;
    
        video_fps = 0x7f0903a4;
    
    }
  }

  public static final class layout {
    private layout() {}

    public static final int debug_view_big;

    public static final int debug_view_small;

    public static final int push_chart_log;

    public static final int push_status_log;

    static {
    
        debug_view_big = 0x7f0c0059;
    
        debug_view_small = 0x7f0c005a;
    
        push_chart_log = 0x7f0c009c;
    
        push_status_log = 0x7f0c00a5;
    
    }
  }

  public static final class string {
    private string() {}

    public static final int debug_aspd;

    public static final int debug_audiouploadlatest;

    public static final int debug_basic_data;

    public static final int debug_bitrate_control;

    public static final int debug_buffersizelatest;

    public static final int debug_cpu;

    public static final int debug_drop_audioupload;

    public static final int debug_drop_packet;

    public static final int debug_drop_videoupload;

    public static final int debug_fps;

    public static final int debug_fps_videocapture;

    public static final int debug_fps_videoencode;

    public static final int debug_fps_videorender;

    public static final int debug_fps_videoupload;

    public static final int debug_function_text = 0x7f110214;

    public static final int debug_mem;

    public static final int debug_queue_audioencode;

    public static final int debug_queue_audioupload;

    public static final int debug_queue_buffer;

    public static final int debug_queue_videoencode;

    public static final int debug_queue_videorender;

    public static final int debug_queue_videoupload;

    public static final int debug_res;

    public static final int debug_sendtimelatest;

    public static final int debug_spd;

    public static final int debug_system_data;

    public static final int debug_url;

    public static final int debug_videouploadlatest;

    public static final int debug_vspd;

    static {
    
        debug_aspd = 0x7f110206;
    
        debug_audiouploadlatest = 0x7f110207;
    
        debug_basic_data = 0x7f110208;
    
        debug_bitrate_control = 0x7f110209;
    
        debug_buffersizelatest = 0x7f11020a;
    
        debug_cpu = 0x7f11020b;
    
        debug_drop_audioupload = 0x7f11020c;
    
        debug_drop_packet = 0x7f11020d;
    
        debug_drop_videoupload = 0x7f11020e;
    
        debug_fps = 0x7f11020f;
    
        debug_fps_videocapture = 0x7f110210;
    
        debug_fps_videoencode = 0x7f110211;
    
        debug_fps_videorender = 0x7f110212;
    
        debug_fps_videoupload = 0x7f110213;
    
        debug_mem = 0x7f110215;
    
        debug_queue_audioencode = 0x7f110216;
    
        debug_queue_audioupload = 0x7f110217;
    
        debug_queue_buffer = 0x7f110218;
    
        debug_queue_videoencode = 0x7f110219;
    
        debug_queue_videorender = 0x7f11021a;
    
        debug_queue_videoupload = 0x7f11021b;
    
        debug_res = 0x7f11021c;
    
        debug_sendtimelatest = 0x7f11021d;
    
        debug_spd = 0x7f11021e;
    
        debug_system_data = 0x7f11021f;
    
        debug_url = 0x7f110220;
    
        debug_videouploadlatest = 0x7f110221;
    
        debug_vspd = 0x7f110222;
    
    }
  }
}
