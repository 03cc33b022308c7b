/*
 * Reads CPU core data from Linux sysfs files by running cat and ls through a ShellProcess, and
 * parses the text into core counts, online maps, per-frequency time maps and speeds. connect must
 * succeed first, because it stores the shell executor that every reader uses; while that executor
 * is null, readers throw or return a fallback value. Frequencies are given in MHz, and
 * getCoreHistory adds key 0 for uptime not spent at any listed frequency.
 */
package com.briravex.cpustatsreader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;

import com.briravex.utilities.ShellProcess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CpuInfo {
    /**
     * The # in each per-core path is replaced by the core number in getCoreBasedFilename, so core
     * 2 reads .../cpu2/cpufreq/scaling_cur_freq.
     */
    private final static String PROCESSOR_CURRENT_SPEED_FILENAME = "/sys/devices/system/cpu/cpu#/cpufreq/scaling_cur_freq";
    private final static String PROCESSOR_HISTORY_FILENAME = "/sys/devices/system/cpu/cpu#/cpufreq/stats/time_in_state";
    private final static String PROCESSOR_AVAILABLE_FREQUENCIES_FILENAME = "/sys/devices/system/cpu/cpu#/cpufreq/scaling_available_frequencies";
    private final static String PROCESSORS_ENUMERATION_FILENAME = "/sys/devices/system/cpu/possible";
    private final static String PROCESSORS_ONLINE_FILENAME = "/sys/devices/system/cpu/online";
    private final static String GET_FILE_INFO_COMMAND = "ls";
    private final static String GET_FILE_CONTENTS_COMMAND = "cat";

    /**
     * time_in_state counts are in 10 ms units, so multiplying by 10 gives milliseconds that can be
     * compared with getUpTime.
     */
    private final static long TIME_IN_STATES_MULTIPLIER = 10L;
    /**
     * Sysfs frequencies are in kHz, and dividing by 1000 gives MHz: 1512000 becomes 1512.
     */
    private final static int CPU_FREQUENCY_DIVIDER = 1000;

    public final static int DEEP_SLEEP_FREQUENCY_VALUE = 0;

    private final Context iContext;
    private final ShellProcess iShellProcess;
    private ShellProcess.ShellProcessExecutor iShellProcessExecutor = null;

    public CpuInfo(Context context) {
        iContext = context;
        iShellProcess = new ShellProcess(getContext(), ShellProcess.RootMode.ROOT_NOT_NEEDED);
    }

    private Context getContext() {
        return iContext;
    }

    private String getString(int resource_id, Object... params) {
        return getContext().getString(resource_id, params);
    }

    /**
     * Connects only when not already connected and takes the executor right after a successful
     * connect, so repeated calls reuse it; a failed connect returns false and leaves the executor
     * unchanged.
     */
    public synchronized boolean connect() {
        if (!iShellProcess.isConnected()) {
            if (!iShellProcess.connect()) return false;
            iShellProcessExecutor = iShellProcess.getShellProcessExecutor();
        }
        return true;
    }

    public synchronized void disconnect() {
        if (iShellProcess.isConnected()) iShellProcess.disconnect();
    }

    public long getUpTime() {
        return SystemClock.elapsedRealtime();
    }

    private String getCoreBasedFilename(String base_filename, int core_id) {
        return base_filename.replace("#", Integer.toString(core_id));
    }

    /**
     * Parses the possible-CPUs range. "0-3" splits into 0 and 3, giving 3 + 1 - 0 = 4 cores, while
     * a single value such as "0" counts as one core. Throws when not connected, when there is no
     * output, or when there are more than two dash-separated parts.
     */
    public int getCoresCount() throws Exception {
        if ((iShellProcessExecutor == null) || (!iShellProcessExecutor.execute(String.format("%s %s", GET_FILE_CONTENTS_COMMAND, PROCESSORS_ENUMERATION_FILENAME)))) {
            throw new Exception(getString(R.string.cant_execute_shell_script_commands));
        }
        String output = iShellProcessExecutor.getStandardOutput();
        if (output == null) {
            throw new Exception(getString(R.string.processors_enumeration_file_is_empty_or_not_readable));
        }
        String[] values = output.split("-");
        if ((values == null) || (values.length == 0) || (values.length > 2)) {
            throw new Exception(getString(R.string.processors_enumeration_file_contents_format_is_not_supported));
        }
        return ((values.length == 1)?1:((Integer.parseInt(values[1]) + 1) - Integer.parseInt(values[0])));
    }

    @SuppressLint("UseSparseArrays")
    public Map<Integer, Boolean> getCoresState() throws Exception {
        Map<Integer, Boolean> cores_state = new HashMap<Integer, Boolean>();
        // Every core starts offline, so cores missing from the online list stay false.
        for (int i=0, n=getCoresCount(); i<n; i++) cores_state.put(i, false);
        if ((iShellProcessExecutor == null) || (!iShellProcessExecutor.execute(String.format("%s %s", GET_FILE_CONTENTS_COMMAND, PROCESSORS_ONLINE_FILENAME)))) {
            throw new Exception(getString(R.string.cant_execute_shell_script_commands));
        }
        String output = iShellProcessExecutor.getStandardOutput();
        if (output == null) {
            throw new Exception(getString(R.string.processors_states_file_is_empty_or_not_readable));
        }
        // Entries are single ids or ranges separated by commas; with four cores, "0-1,3" marks 0,
        // 1 and 3 online and leaves 2 false.
        for (String entry:output.split(",")) {
            if (entry.indexOf("-") < 0) {
                cores_state.put(Integer.parseInt(entry), true);
            }else{
                String[] bounds = entry.split("-");
                int start = Integer.parseInt(bounds[0]), end = Integer.parseInt(bounds[1]);
                for (int i=start; i<=end; i++) cores_state.put(i, true);
            }
        }
        return cores_state;
    }

    public boolean isCoreOnline(int core_id) throws Exception {
        return getCoresState().get(core_id);
    }

    /**
     * Each time_in_state line holds a frequency and a time: "300000 120" stores 1200 ms under key
     * 300. The running total in times feeds the deep-sleep entry.
     */
    @SuppressLint("UseSparseArrays")
    public Map<Integer, Long> getCoreHistory(int core_id) throws Exception {
        if ((iShellProcessExecutor == null) || (!iShellProcessExecutor.execute(String.format("%s %s", GET_FILE_CONTENTS_COMMAND,
            getCoreBasedFilename(PROCESSOR_HISTORY_FILENAME, core_id))))) {
            throw new Exception(getString(R.string.cant_execute_shell_script_commands));
        }
        String output = iShellProcessExecutor.getStandardOutput();
        if (output == null) {
            throw new Exception(getString(R.string.processor_history_file_is_empty_or_not_readable));
        }
        Map<Integer, Long> results = new HashMap<Integer, Long>();
        long times = 0L;
        long time;
        String[] lines = output.split("\n"), values;
        for (String line:lines) {
            values = line.split(" ");
            results.put((Integer.parseInt(values[0]) / CPU_FREQUENCY_DIVIDER), (time = (TIME_IN_STATES_MULTIPLIER * Long.parseLong(values[1]))));
            times += time;
        }
        // Uptime not accounted for by any frequency is counted as deep sleep
        results.put(DEEP_SLEEP_FREQUENCY_VALUE, Math.max(0, (getUpTime() - times)));
        return results;
    }

    /**
     * Lists the history file with ls and takes a null error output to mean the file exists;
     * returns false without throwing when not connected.
     */
    public boolean hasCoreHistory(int core_id) {
        return ((iShellProcessExecutor != null) && (iShellProcessExecutor.execute(String.format("%s %s", GET_FILE_INFO_COMMAND,
            getCoreBasedFilename(PROCESSOR_HISTORY_FILENAME, core_id)))) && (iShellProcessExecutor.getErrorOutput() == null));

    }

    /**
     * Prefers the kernel's list of available frequencies. If that file can't be read, the core
     * must be online and the history keys are used instead.
     */
    public List<Integer> getCoreFrequencies(int core_id) throws Exception {
        String output;
        if ((iShellProcessExecutor != null) && (iShellProcessExecutor.execute(String.format("%s %s", GET_FILE_CONTENTS_COMMAND,
            getCoreBasedFilename(PROCESSOR_AVAILABLE_FREQUENCIES_FILENAME, core_id)))) && ((output = iShellProcessExecutor.getStandardOutput()) != null)) {
            List<Integer> frequencies = new ArrayList<Integer>();
            for (String frequency:output.split(" ")) frequencies.add(Integer.parseInt(frequency) / CPU_FREQUENCY_DIVIDER);
            return frequencies;
        }
        if (!getCoresState().get(core_id)) {
            throw new Exception(getString(R.string.core_isnt_online));
        }
        List<Integer> frequencies = new ArrayList<Integer>();
        for (Integer frequency:getCoreHistory(core_id).keySet()) frequencies.add(frequency);
        // Integer.valueOf makes List.remove drop the element equal to 0 rather than the item at
        // index 0.
        frequencies.remove(Integer.valueOf(DEEP_SLEEP_FREQUENCY_VALUE));
        return frequencies;
    }

    /**
     * Returns -1 when not connected or when the file gives no output.
     */
    public int getCurrentSpeed(int core_id) {
        int speed = -1;
        String output;
        if ((iShellProcessExecutor != null) && (iShellProcessExecutor.execute(String.format("%s %s", GET_FILE_CONTENTS_COMMAND,
            getCoreBasedFilename(PROCESSOR_CURRENT_SPEED_FILENAME, core_id)))) && ((output = iShellProcessExecutor.getStandardOutput()) != null)) {
            speed = Integer.parseInt(output) / CPU_FREQUENCY_DIVIDER;
        }
        return speed;
    }

    public static String getHumanReadableFrequency(Context context, int frequency) {
        // Frequency 0 is shown as deep sleep text, and any other value is formatted as MHz.
        return ((frequency == DEEP_SLEEP_FREQUENCY_VALUE)?context.getString(R.string.deep_sleep):context.getString(R.string.speed_mhz, frequency));
    }
}
