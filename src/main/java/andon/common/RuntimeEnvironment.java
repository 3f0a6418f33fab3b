/*
 * Starts RuntimeEnvironmentService by explicit intent; calling it while the service runs only
 * delivers another start command.
 */
package andon.common;

import android.content.Context;
import android.content.Intent;

/**
 * Starts the background service that watches the phone (power, network, storage, calls) and binds
 * ProgramService.
 */
public class RuntimeEnvironment {

	public static void startEvnSer(Context context) {
		Intent intent = new Intent(context, RuntimeEnvironmentService.class);
		context.startService(intent);
	}
}
