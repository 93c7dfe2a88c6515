/*
 * Holds one process-wide Quartz scheduler in a static field: start creates and starts it, schedule
 * adds a job class with a cron trigger in the "Daemons" group, and stop shuts it down. start must
 * run before schedule, which uses the field as is; failures are logged as fatal rather than
 * thrown, and schedule reports them as false.
 */
package com.cytenix.shared.job;

import com.cytenix.shared.util.Log;

import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

public class ScheduleManager {
	private static Scheduler SCHEDULER;

	private ScheduleManager() {
	}

	public static void start() {
		try {
			SCHEDULER = new StdSchedulerFactory().getScheduler();
			SCHEDULER.start();
		} catch (Exception e) {
			Log.get().fatal("Inicializando Scheduler", "",
					ScheduleManager.class.getName(), e);
		}
	}

	public static void stop() {
		try {
			if (SCHEDULER != null) {
				// Passing false makes shutdown return without waiting for running jobs to finish.
				SCHEDULER.shutdown(false);
			}
		} catch (SchedulerException e) {
			Log.get().fatal("Finalizando Scheduler", "",
					ScheduleManager.class.getName(), e);
		}
	}

	/**
	 * Programa la clase indicada en el grupo "Daemons" según la expresión cron.
	 * 
	 * @return true si se pudo programar, false en caso de error.
	 */
	public static boolean schedule(String name, String cronExpresion,
			Class<?> clazz) {
		try {
			CronTrigger trigger = new CronTrigger(name, "Daemons");
			// A malformed expression throws here and ends in the catch below with false.
			trigger.setCronExpression(cronExpresion);
			JobDetail jobDetail = new JobDetail(name, "Daemons", clazz);
			// Quartz rejects a second job with the same name in "Daemons", so reusing a name also
			// returns false.
			SCHEDULER.scheduleJob(jobDetail, trigger);
			return true;
		} catch (Exception e) {
			Log.get().fatal("Schedule daemon", "",
					ScheduleManager.class.getName(), e);
			return false;
		}
	}

}
