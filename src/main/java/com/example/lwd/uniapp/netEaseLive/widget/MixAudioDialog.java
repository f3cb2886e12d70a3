/*
 * Builds the popup entirely in code and reports every action by a broadcast through the stored
 * context. Each AudioMix broadcast carries a code (1 play, 2 continue, 3 pause, 4 stop) together
 * with mFileName. Continue, pause and stop therefore act on the file tapped last, or on the first
 * listed file if none has been tapped yet.
 */
package com.example.lwd.uniapp.netEaseLive.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import java.io.IOException;

/**
 * 伴音弹窗：列出 assets/mixAudio 里的伴音，播放、继续、暂停、停止（广播 AudioMix）和音量 0-10（广播 AudioMixVolume），
 * 由 LiveStreamingActivity 的接收器处理。
 */
public class MixAudioDialog extends PopupWindow {
    private final Context mContext;
    private String mFileName;

    public MixAudioDialog(Context context) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mContext = context;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        try {
            // If the folder is empty or cannot be read, mFileName stays null and the control
            // buttons send a null file path.
            for (String name : context.getAssets().list("mixAudio")) {
                if (mFileName == null) {
                    mFileName = name;
                }
                // The lambda captures this iteration's name, so each button makes its own file
                // current before sending code 1.
                addButton(layout, name, () -> {
                    mFileName = name;
                    sendAudioMix(1);
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        addButton(layout, "继续", () -> sendAudioMix(2));
        addButton(layout, "暂停", () -> sendAudioMix(3));
        addButton(layout, "停止", () -> sendAudioMix(4));
        SeekBar volume = new SeekBar(context);
        volume.setMax(10);
        volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Sends on every change, including changes not made by the user; progress runs
                // from 0 to 10 because of setMax.
                mContext.sendBroadcast(new Intent("AudioMixVolume").putExtra("AudioMixVolumeMSG", progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        layout.addView(volume, new LinearLayout.LayoutParams(400, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
        setBackgroundDrawable(new ColorDrawable(0xEEFFFFFF));
        // Outside touches plus focus let a tap outside the popup close it.
        setOutsideTouchable(true);
        setFocusable(true);
    }

    private void addButton(LinearLayout layout, String text, Runnable action) {
        Button button = new Button(mContext);
        button.setText(text);
        button.setOnClickListener(v -> action.run());
        layout.addView(button);
    }

    private void sendAudioMix(int msg) {
        mContext.sendBroadcast(new Intent("AudioMix")
                .putExtra("AudioMixMSG", msg)
                .putExtra("AudioMixFilePathMSG", mFileName));
    }
}
