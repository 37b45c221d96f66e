/*
 * Lists every sensor the sensor manager reports, then stores their count and a hash of their names
 * joined with commas. Populate writes both under the sensor keys. If no sensor manager is
 * available, collect returns early and both fields keep their earlier values, which are null on a
 * first run.
 */
package com.dalsalio.internal.rl.profiling;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.dalsalio.internal.risk.profiling.BaseCollector;
import com.dalsalio.internal.risk.profiling.CollectorInput;
import com.dalsalio.internal.risk.profiling.ProfileKey;
import com.dalsalio.internal.risk.profiling.StringHelper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The device's sensors: their number and a hash of their names.
 */
public class SensorCollector extends BaseCollector {
    private String count;
    private String hash;

    public SensorCollector(long option) {
        super(option);
    }

    @Override
    public CollectorType getCollectorType() {
        return CollectorType.COLLECTOR_TYPE_SENSOR;
    }

    @Override
    public void collect(CollectorInput input, Map<String, String> values) throws InterruptedException {
        SensorManager manager = (SensorManager) input.getContext().context.getSystemService(Context.SENSOR_SERVICE);
        if (manager == null) {
            return;
        }
        List<String> names = new ArrayList<>();
        // TYPE_ALL asks for sensors of every type, so the list is the full set the device exposes.
        for (Sensor sensor : manager.getSensorList(Sensor.TYPE_ALL)) {
            names.add(sensor.getName());
        }
        count = String.valueOf(names.size());
        // Join drops null names but keeps empty ones, because skipEmpty is false. For example,
        // "Accel" and "Gyro" give "Accel,Gyro", which is hashed as UTF-8 bytes. The order of the
        // list therefore changes the hash.
        hash = StringHelper.hash(TextHelper.join(names, ",", false).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void populate(Map<String, String> results) {
        if (results == null) {
            return;
        }
        results.put(ProfileKey.SENSOR_COUNT.getKey(), count);
        results.put(ProfileKey.SENSOR_HASH.getKey(), hash);
    }
}
