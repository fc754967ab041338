/*
 * Runs ApiIntentService's add-registration action against an ApiServer on the api_url port and
 * checks the code sent to the callback. The code is 1 when the registration is kept, and 2 for an
 * empty regId or when no server is running.
 */
package com.evnoza.services;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.evnoza.api.ApiServer;
import com.evnoza.battery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiIntentServiceTest
{
	int result;
	ApiIntentService service = Robolectric.setupService(ApiIntentService.class);
	
	int register(String regId)
	{
		result = 0;
		// onHandleIntent runs on the test thread, and a ResultReceiver without a handler answers
		// on the sending thread, so result is set before it is returned; zeroing it first makes a
		// missing answer read 0.
		service.onHandleIntent(new Intent(ApiIntentService.ACTION_ADD_NOTIFICATION_REGISTRATION)
				.putExtra("packageName", service.getPackageName()).putExtra("regId", regId)
				.putExtra("callback", new ResultReceiver(null)
				{
					@Override
					protected void onReceiveResult(int resultCode, Bundle resultData) { result = resultCode; }
				}));
		return result;
	}
	
	@Test
	public void aRegistrationIsAcceptedRefusedOrFailsWithTheServer() throws Exception
	{
		ApiServer server = new ApiServer(Uri.parse(service.getString(R.string.api_url)).getPort());
		try
		{
			assertEquals(1, register("device-1"));
			assertEquals("[com.evnoza.battery device-1]", server.registrations.toString());
			assertEquals(2, register(""));
		}
		finally
		{
			// Stopped in finally so the port is freed even if an assertion fails; the last
			// register then finds no server.
			server.stop();
		}
		
		assertEquals(2, register("device-2"));
	}
}
