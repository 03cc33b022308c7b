/*
 * Tests CpuInfo's reading of the core count, each core's online state, time per frequency and the
 * frequency list from files under /sys/devices/system/cpu, which Host rewrites or deletes per
 * case. Each test connects first. Afterwards it disconnects and copies stubs/sysfs back so that
 * changed or deleted files do not reach the next test. Failing reads are checked by their
 * exception messages.
 */
package com.briravex.cpustatsreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.SystemClock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Reads the device stand-in's sysfs, changed per case, through the app's shell. */
@RunWith(RobolectricTestRunner.class)
public class CpuInfoTest {
	private final CpuInfo iCpuInfo = new CpuInfo(RuntimeEnvironment.getApplication());

	@Before
	public void connect() {
		assertTrue(iCpuInfo.connect());
	}

	@After
	public void disconnect() throws Exception {
		iCpuInfo.disconnect();
		Host.restoreSysfs();
	}

	/**
	 * Returns the message of the exception that read throws and fails the test if it throws none.
	 * The return after fail only satisfies the compiler.
	 */
	static String error(Callable<?> read) {
		try {
			read.call();
		} catch (Exception e) {
			return e.getMessage();
		}
		fail("no error");
		return null;
	}

	static void remove(String path) throws Exception {
		Files.delete(Paths.get("/sys/devices/system/cpu", path));
	}

	@Test
	public void coreRangesAndOnlineLists() throws Exception {
		// The unchanged files describe 4 cores.
		assertEquals(4, iCpuInfo.getCoresCount());
		Host.writeSysfs("possible", "0-7\n");
		Host.writeSysfs("online", "0-2,4\n");
		Map<Integer, Boolean> online = new HashMap<Integer, Boolean>();
		// "0-2,4" marks cores 0, 1, 2 and 4 online, and "0-7" makes the map hold a key for each of
		// cores 0 to 7.
		for (int core = 0; core < 8; core++) online.put(core, (core <= 2) || (core == 4));
		assertEquals(online, iCpuInfo.getCoresState());
		Host.writeSysfs("possible", "0\n");
		assertEquals(1, iCpuInfo.getCoresCount());
		// A range with three parts such as "0-3-7" is rejected.
		Host.writeSysfs("possible", "0-3-7\n");
		assertEquals("The format of the list of processors isn't supported", error(iCpuInfo::getCoresCount));
		Host.writeSysfs("possible", "");
		assertEquals("The list of processors is empty or can't be read", error(iCpuInfo::getCoresCount));
		Host.writeSysfs("possible", "0-3\n");
		remove("online");
		assertEquals("The list of online processors is empty or can't be read", error(iCpuInfo::getCoresState));
	}

	@Test
	public void timeInStateAsMegahertzToMillisecondsWithDeepSleepNeverNegative() throws Exception {
		int[] mhz = { 300, 576, 768, 998, 1209, 1497, 1708, 2016 };
		// Frequencies are read from kHz as whole MHz (998400 becomes 998), and times from 10 ms
		// units, so 62000 units become 620000 ms.
		long[] ms = { 620000, 215000, 183000, 162000, 124000, 98000, 9000, 89000 };
		Map<Integer, Long> history = new HashMap<Integer, Long>();
		for (int i = 0; i < mhz.length; i++) history.put(mhz[i], ms[i]);
		// Key 0 holds deep sleep, which is uptime minus the 1500000 ms summed above. With under
		// 1500000 ms of uptime it is 0, not negative.
		history.put(0, 0L);
		assertEquals(history, iCpuInfo.getCoreHistory(0));
		ShadowSystemClock.advanceBy(Duration.ofHours(1));
		// After an hour, deep sleep equals elapsed realtime minus 1500000 ms.
		history.put(0, SystemClock.elapsedRealtime() - 1500000L);
		assertEquals(history, iCpuInfo.getCoreHistory(0));
		remove("cpu0/cpufreq/stats/time_in_state");
		assertEquals("The processor's frequency statistics are empty or can't be read", error(() -> iCpuInfo.getCoreHistory(0)));
	}

	@Test
	public void frequenciesComeFromTheHistoryWithoutTheAvailableList() throws Exception {
		// Without the available-frequency list, the frequencies come from the history keys, and
		// deep sleep's key 0 is not among them.
		remove("cpu0/cpufreq/scaling_available_frequencies");
		List<Integer> frequencies = iCpuInfo.getCoreFrequencies(0);
		Collections.sort(frequencies);
		assertEquals(Arrays.asList(300, 576, 768, 998, 1209, 1497, 1708, 2016), frequencies);
		// With "1-3", core 0 is offline.
		Host.writeSysfs("online", "1-3\n");
		assertEquals("The processor core isn't online", error(() -> iCpuInfo.getCoreFrequencies(0)));
	}
}
