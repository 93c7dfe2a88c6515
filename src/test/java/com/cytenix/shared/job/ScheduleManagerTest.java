/*
 * Schedules a Quartz job with a cron expression that fires every second and waits for two runs.
 * Reusing a name and giving an invalid expression both return false. The latch is static because
 * Quartz creates its own Tarea instances and the test never sees them.
 */
package com.cytenix.shared.job;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.quartz.Job;
import org.quartz.JobExecutionContext;

public class ScheduleManagerTest {

	static final CountDownLatch EJECUCIONES = new CountDownLatch(2);

	public static class Tarea implements Job {
		public void execute(JobExecutionContext context) {
			EJECUCIONES.countDown();
		}
	}

	@Test
	public void programaUnaTareaCron() throws Exception {
		ScheduleManager.start();
		try {
			assertTrue(ScheduleManager.schedule("tarea", "* * * * * ?", Tarea.class));
			assertFalse(ScheduleManager.schedule("tarea", "* * * * * ?", Tarea.class));
			assertFalse(ScheduleManager.schedule("mala", "no es cron", Tarea.class));
			assertTrue(EJECUCIONES.await(5, TimeUnit.SECONDS));
		} finally {
			ScheduleManager.stop();
		}
	}
}
