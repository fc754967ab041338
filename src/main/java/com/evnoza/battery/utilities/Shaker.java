/*
 * Turns accelerometer readings into shaking-started and shaking-stopped callbacks, keeping a
 * shaking flag and the time of the last strong reading between events. The constructor registers
 * for readings only when the device has an accelerometer, and close must be called to stop them.
 */
package com.evnoza.battery.utilities;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer. A reading whose force passes threshold (in g) starts the shaking;
 * the first reading that comes gap ms after the last such one stops it.
 */
public class Shaker implements SensorEventListener {
	public interface Callback {
		void shakingStarted();
		void shakingStopped();
	}
	
	private SensorManager manager;
	private double threshold;
	private long gap;
	private Callback callback;
	private boolean shaking;
	private long lastShake;
	
	public Shaker(Context context, double threshold, long gap, Callback callback) {
		this.threshold = threshold;
		this.gap = gap;
		this.callback = callback;
		
		manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer != null) {
			manager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
		}
	}
	
	public void close() {
		manager.unregisterListener(this);
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Dividing m/s² by standard gravity gives g, so a phone at rest reads about 1; a threshold
		// below that keeps shaking from ever stopping.
		double x = event.values[0] / SensorManager.GRAVITY_EARTH;
		double y = event.values[1] / SensorManager.GRAVITY_EARTH;
		double z = event.values[2] / SensorManager.GRAVITY_EARTH;
		// Event timestamps are nanoseconds; this makes milliseconds to compare with gap.
		long now = event.timestamp / 1000000;
		
		if (Math.sqrt(x * x + y * y + z * z) > threshold) {
			lastShake = now;
			if (!shaking) {
				shaking = true;
				callback.shakingStarted();
			}
		} else if (shaking && now - lastShake > gap) {
			shaking = false;
			callback.shakingStopped();
		}
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
