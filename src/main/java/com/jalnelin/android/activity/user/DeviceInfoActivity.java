/*
 * Lists device facts as label and value rows: the display size measured at runtime, density and
 * size strings taken from resources, and the API level. Each row is inflated from a row layout and
 * appended to the list in onCreate, so the order of the addDeviceInfo calls is the order on
 * screen.
 */
package com.jalnelin.android.activity.user;

import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelin.android.R;
import com.jalnelin.android.activity.util.AbstractJalneLinActivity;

public class DeviceInfoActivity extends AbstractJalneLinActivity {
    private LinearLayout deviceInfoList;
    private LayoutInflater layoutInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        deviceInfoList = findViewById(R.id.deviceInfoList);
        layoutInflater = LayoutInflater.from(this);

        addDeviceInfo("screen size", getScreenSize());
        addDeviceInfo("screen density", getResources().getString(R.string.screen_density));
        addDeviceInfo("screen size", getResources().getString(R.string.screen_size));
        addDeviceInfo("api version", String.valueOf(Build.VERSION.SDK_INT));
    }

    private void addDeviceInfo(String label, String value) {
        // Inflated with the list as parent for layout params but not attached, so the addView call
        // below attaches it exactly once.
        LinearLayout infoRow = (LinearLayout) layoutInflater.inflate(R.layout.device_info_row, deviceInfoList, false);
        TextView labelTextView = infoRow.findViewById(R.id.deviceInfoLabel);
        labelTextView.setText(label);
        TextView valueTextView = infoRow.findViewById(R.id.deviceInfoValue);
        valueTextView.setText(value);
        deviceInfoList.addView(infoRow);
    }

    private String getScreenSize() {
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Point p = new Point();
        // Display.getSize fills the point with width and height in pixels, giving for example
        // 1080x1920.
        display.getSize(p);
        return p.x + "x" + p.y;
    }
}
