/*
 * Runs shell commands by starting a shell process, writing each command and then exit to its
 * stdin, and reading stdout line by line while a background thread collects stderr. norootexecute
 * uses a plain sh. execute starts sh through su, so it works only where su is present and grants
 * access. The overloads fall through to the three-argument forms with forDisplay true, which
 * appends stderr after stdout; with false, stderr is still drained but dropped.
 */
package cn.lorvaria.phoneassist.common;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RootShell {

	public String norootexecute(String commands) {
		return norootexecute(new String[] { commands });
	}

	public String norootexecute(String[] commands) {
		return norootexecute(commands, true);
	}

	/**
	 * Exceptions raised after the shell starts come back as their message, so callers get a string
	 * on both success and failure.
	 */
	public String norootexecute(String[] commands, boolean forDisplay) {
		Process process = null;
		try {
			process = Runtime.getRuntime().exec("sh");
		} catch (IOException e) {
			e.printStackTrace();
		}
		DataOutputStream os = new DataOutputStream(process.getOutputStream());
		DataInputStream is = new DataInputStream(process.getInputStream());
		DataInputStream es = null;
		if (forDisplay) {
			es = new DataInputStream(process.getErrorStream());
		}
		try {
			String line;
			String results = "";
			StringBuffer err = new StringBuffer();
			Thread errThread = drain(process.getErrorStream(), err);
			for (String command : commands) {
				os.writeBytes(command + "\n");
				os.flush();
			}
			// exit makes the shell end after the last command, which closes stdout and lets the
			// read loop finish. For example, {"ls"} writes "ls\n" and then "exit\n".
			os.writeBytes("exit\n");
			os.flush();
			// Output is read until the shell closes it, while stderr is drained in the background.
			while ((line = is.readLine()) != null) {
				results += line + "\n";
			}
			process.waitFor();
			errThread.join();
			if (forDisplay) {
				results += err;
			}
			is.close();
			os.close();
			if (forDisplay) {
				es.close();
			}
			return results;
		} catch (Exception e) {
			return e.getMessage();
		}
	}

	public String execute(String commands) {
		return execute(new String[] { commands });
	}

	public String execute(String[] commands) {
		return execute(commands, true);
	}

	public String execute(String[] commands, boolean forDisplay) {
		Process process = null;
		try {
			// If su cannot be started, a string beginning with "ERROR: " is returned instead of an
			// exception.
			process = Runtime.getRuntime().exec("su -c sh");
		} catch (IOException e) {
			return "ERROR: " + e.getMessage();
		}
		DataOutputStream os = new DataOutputStream(process.getOutputStream());
		DataInputStream is = new DataInputStream(process.getInputStream());
		DataInputStream es = null;
		if (forDisplay) {
			es = new DataInputStream(process.getErrorStream());
		}
		try {
			String line;
			String results = "";
			StringBuffer err = new StringBuffer();
			Thread errThread = drain(process.getErrorStream(), err);
			for (String command : commands) {
				os.writeBytes(command + "\n");
				os.flush();
			}
			os.writeBytes("exit\n");
			os.flush();
			while ((line = is.readLine()) != null) {
				results += line + "\n";
			}
			process.waitFor();
			errThread.join();
			if (forDisplay) {
				results += err;
			}
			is.close();
			os.close();
			if (forDisplay) {
				es.close();
			}
			return results;
		} catch (Exception e) {
			try {
				is.close();
				if (es != null) {
					es.close();
				}
				os.close();
			} catch (IOException ignored) {
			}
			// On failure the streams are closed and the process is destroyed, so no root shell is
			// left running.
			process.destroy();
			return "ERROR: " + e.getMessage();
		}
	}

	/**
	 * Writes commands into a process that is already running, without sending exit or reading
	 * output. A null process is ignored, and a write error is only logged.
	 */
	public void invokeShellCmd(Process process, String[] array) {
		if (process != null) {
			DataOutputStream out = new DataOutputStream(
					process.getOutputStream());
			try {
				for (String command : array) {
					out.writeBytes(command + "\n");
					out.flush();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the stream on its own thread so the shell never blocks on a full stderr pipe while
	 * stdout is read. StringBuffer is synchronized, and a read error simply ends the thread.
	 */
	private static Thread drain(final InputStream in, final StringBuffer out) {
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					DataInputStream din = new DataInputStream(in);
					String line;
					while ((line = din.readLine()) != null) {
						out.append(line).append("\n");
					}
				} catch (IOException e) {
				}
			}
		};
		t.start();
		return t;
	}
}
