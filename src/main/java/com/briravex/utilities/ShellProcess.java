package com.briravex.utilities;

import android.content.Context;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * A shell kept running between commands. The executor writes each command to the shell's input
 * followed by an end marker printed on both outputs, and reads each output up to its marker.
 */
public class ShellProcess {
	public enum RootMode {
		/** A plain sh with the app's own rights */
		ROOT_NOT_NEEDED
	}

	private static final Charset CHARSET = Charset.forName("UTF-8");

	/**
	 * Differs between shells, so output that happens to hold another shell's marker can't end
	 * a read early.
	 */
	private final String iEndMarker = "--end-of-command-" + UUID.randomUUID().toString();
	private Process iProcess = null;
	private OutputStream iInput = null;
	private Reader iStandardOutput = null;
	private Reader iErrorOutput = null;

	/**
	 * ROOT_NOT_NEEDED is the only mode, so every shell is a plain sh.
	 */
	public ShellProcess(Context context, RootMode root_mode) {
	}

	public synchronized boolean connect() {
		if (iProcess == null) {
			try {
				iProcess = new ProcessBuilder("sh").start();
				iInput = iProcess.getOutputStream();
				iStandardOutput = new InputStreamReader(iProcess.getInputStream(), CHARSET);
				iErrorOutput = new InputStreamReader(iProcess.getErrorStream(), CHARSET);
			} catch (IOException e) {
				LogUtilities.show(this, e);
				iProcess = null;
			}
		}
		return iProcess != null;
	}

	public synchronized boolean isConnected() {
		return iProcess != null;
	}

	public synchronized void disconnect() {
		if (iProcess != null) {
			try {
				iInput.write("exit\n".getBytes(CHARSET));
				iInput.flush();
			} catch (IOException e) {}
			try { iInput.close(); } catch (IOException e) {}
			try { iStandardOutput.close(); } catch (IOException e) {}
			try { iErrorOutput.close(); } catch (IOException e) {}
			iProcess.destroy();
			iProcess = null;
		}
	}

	public ShellProcessExecutor getShellProcessExecutor() {
		return new ShellProcessExecutor();
	}

	/**
	 * Reads until the marker line written after the command. The marker is printed after a line
	 * break, so output without a final newline still ends before it. Returns the text before that
	 * break, or throws when the shell closed the stream first.
	 */
	private String readUntilMarker(Reader reader) throws IOException {
		StringBuilder string_builder = new StringBuilder();
		String end = "\n" + iEndMarker + "\n";
		int character;
		do {
			if ((character = reader.read()) < 0) throw new IOException("Shell output closed");
			string_builder.append((char) character);
			// The end can only be reached on a line break
		} while ((character != '\n') || (string_builder.length() < end.length()) ||
				(string_builder.indexOf(end, string_builder.length() - end.length()) < 0));
		string_builder.setLength(string_builder.length() - end.length());
		return string_builder.toString();
	}

	/**
	 * Empty output gives null; otherwise one trailing newline is dropped, so "0-3\n" gives "0-3".
	 */
	private static String toOutput(String text) {
		if (text.endsWith("\n")) text = text.substring(0, text.length() - 1);
		return text.isEmpty() ? null : text;
	}

	public class ShellProcessExecutor {
		private String iStandardOutputText = null;
		private String iErrorOutputText = null;

		/**
		 * Runs one command in the shell and waits for it. The error output is read on a second
		 * thread, so a command that fills one output while the other is read can't block. Returns
		 * false when the shell is not connected or can't be written or read.
		 */
		public boolean execute(String command) {
			synchronized (ShellProcess.this) {
				iStandardOutputText = null;
				iErrorOutputText = null;
				if (iProcess == null) return false;
				final String[] error_output = new String[1];
				Thread error_reader = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							error_output[0] = readUntilMarker(iErrorOutput);
						} catch (IOException e) {
							LogUtilities.show(ShellProcess.this, e);
						}
					}
				});
				try {
					String marker_command = String.format("printf '\\n%%s\\n' '%s'", iEndMarker);
					iInput.write(String.format("%s\n%s\n%s >&2\n", command, marker_command, marker_command).getBytes(CHARSET));
					iInput.flush();
					error_reader.setDaemon(true);
					error_reader.start();
					String standard_output = readUntilMarker(iStandardOutput);
					// Waits for the error output even when interrupted, so no reader is left on
					// the shell for the next command. The interrupt is kept for the caller.
					boolean interrupted = false;
					while (error_reader.isAlive()) {
						try { error_reader.join(); } catch (InterruptedException e) { interrupted = true; }
					}
					if (interrupted) Thread.currentThread().interrupt();
					if (error_output[0] == null) return false;
					iStandardOutputText = toOutput(standard_output);
					iErrorOutputText = toOutput(error_output[0]);
					return true;
				} catch (Exception e) {
					LogUtilities.show(ShellProcess.this, e);
					return false;
				}
			}
		}

		public String getStandardOutput() {
			return iStandardOutputText;
		}

		public String getErrorOutput() {
			return iErrorOutputText;
		}
	}
}
