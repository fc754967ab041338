package com.evnoza.battery.utilities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class ShakerTest
{
	String calls = "";
	Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	ShadowSensorManager sensors;
	
	void reading(float g, long ms)
	{
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { g * SensorManager.GRAVITY_EARTH, 0, 0 }).setTimestamp(ms * 1000000).build());
	}
	
	@Test
	public void shakingStartsOnceAndStopsAfterTheGapUntilClosed()
	{
		SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		sensors = shadowOf(manager);
		sensors.addSensor(accelerometer);
		Shaker shaker = new Shaker(RuntimeEnvironment.getApplication(), 2, 100, new Shaker.Callback()
		{
			public void shakingStarted() { calls += "started "; }
			public void shakingStopped() { calls += "stopped "; }
		});
		
		reading(1, 1000);
		reading(3, 1010);
		reading(2.5f, 1050);
		reading(1, 1100);
		reading(1, 1160);
		assertEquals("started stopped ", calls);
		
		shaker.close();
		reading(3, 2000);
		assertEquals("started stopped ", calls);
	}
}
