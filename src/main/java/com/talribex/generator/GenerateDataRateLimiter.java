/*
 * Paces sending against a start time fixed at construction. throttle works out how long the run
 * should have lasted after a given number of messages and sleeps off any time it is ahead. Clock
 * and Sleeper can be supplied through the package-level constructor in place of System.nanoTime
 * and Thread.sleep. Because the start never resets, one instance covers one run.
 */
package com.talribex.generator;

import java.util.concurrent.TimeUnit;

public class GenerateDataRateLimiter
{
	private static final long NANOS_PER_SECOND = TimeUnit.SECONDS.toNanos(1);
	private static final long NANOS_PER_MILLISECOND = TimeUnit.MILLISECONDS.toNanos(1);

	private final long startNanos;
	private final Sleeper sleeper;
	private final Clock clock;

	public GenerateDataRateLimiter()
	{
		this(System.nanoTime(), System::nanoTime, GenerateDataRateLimiter::sleepNanos);
	}

	GenerateDataRateLimiter(long startNanos, Clock clock, Sleeper sleeper)
	{
		this.startNanos = startNanos;
		this.clock = clock;
		this.sleeper = sleeper;
	}

	/**
	 * Reads delay and rate from the settings on every call, so changes to them take effect on the
	 * next message.
	 */
	public void throttle(GenerateDataSettings settings, long messagesSent) throws InterruptedException
	{
		long sleepNanos = getSleepNanos
		(
			startNanos,
			clock.nanoTime(),
			settings.getDelayMillis(),
			settings.getMaxMessagesPerSecond(),
			messagesSent
		);

		if (sleepNanos > 0)
			sleeper.sleep(sleepNanos);
	}

	static long getSleepNanos
	(
		long startNanos,
		long nowNanos,
		long delayMillis,
		long maxMessagesPerSecond,
		long messagesSent
	)
	{
		// Elapsed time is clamped at zero so a clock reading before the start cannot inflate the
		// sleep. With a target of 20,000,000 ns and 12,000,000 ns elapsed, the sleep is 8,000,000
		// ns; at 25,000,000 ns elapsed it is 0.
		long targetElapsedNanos = getTargetElapsedNanos(delayMillis, maxMessagesPerSecond, messagesSent);
		long elapsedNanos = Math.max(0L, nowNanos - startNanos);

		return Math.max(0L, targetElapsedNanos - elapsedNanos);
	}

	/**
	 * Takes the stricter of two targets: delayMillis per message, and the time messagesSent needs
	 * at maxMessagesPerSecond. For example, delay 2, rate 5000 and 10 sent give 20,000,000 ns
	 * against 2,000,000 ns, so the result is 20,000,000 ns. A negative delay counts as 0, and a
	 * rate of 0 or less drops the rate target.
	 */
	static long getTargetElapsedNanos(long delayMillis, long maxMessagesPerSecond, long messagesSent)
	{
		if (messagesSent <= 0)
			return 0L;

		long delayTargetNanos = multiplySaturated
		(
			Math.max(0L, delayMillis),
			messagesSent,
			NANOS_PER_MILLISECOND
		);

		long rateTargetNanos = maxMessagesPerSecond <= 0
								? 0L
								: divideSaturated
								(
									multiplySaturated(messagesSent, NANOS_PER_SECOND),
									maxMessagesPerSecond
								);

		return Math.max(delayTargetNanos, rateTargetNanos);
	}

	private static long multiplySaturated(long left, long right, long multiplier)
	{
		return multiplySaturated(multiplySaturated(left, right), multiplier);
	}

	/**
	 * Returns Long.MAX_VALUE instead of wrapping on overflow. The callers pass only non-negative
	 * operands, and the rate path's right operand is positive.
	 */
	private static long multiplySaturated(long left, long right)
	{
		if (left == 0 || right == 0)
			return 0L;

		if (left > Long.MAX_VALUE / right)
			return Long.MAX_VALUE;

		return left * right;
	}

	/**
	 * A product that has already saturated stays at the maximum instead of being divided down to a
	 * finite but wrong target.
	 */
	private static long divideSaturated(long value, long divisor)
	{
		if (value == Long.MAX_VALUE)
			return Long.MAX_VALUE;

		return value / divisor;
	}

	/**
	 * Splits the value into whole milliseconds plus the 0 to 999,999 leftover nanoseconds that
	 * Thread.sleep(long, int) accepts.
	 */
	private static void sleepNanos(long sleepNanos) throws InterruptedException
	{
		long millis = TimeUnit.NANOSECONDS.toMillis(sleepNanos);
		int nanos = (int) (sleepNanos - TimeUnit.MILLISECONDS.toNanos(millis));

		Thread.sleep(millis, nanos);
	}

	interface Clock
	{
		long nanoTime();
	}

	interface Sleeper
	{
		void sleep(long nanos) throws InterruptedException;
	}
}
