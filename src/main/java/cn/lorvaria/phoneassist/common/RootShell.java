package cn.lorvaria.phoneassist.common;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class RootShell {

	/**
	 * Runs the commands in an unprivileged sh and returns stdout, plus stderr when forDisplay is
	 * set.
	 */
	public String norootexecute(String commands) {
		return norootexecute(new String[] { commands });
	}

	public String norootexecute(String[] commands) {
		return norootexecute(commands, true);
	}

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
			for (String command : commands) {
				os.writeBytes(command + "\n");
				os.flush();
			}
			// Without the trailing exit the shell keeps waiting for stdin and waitFor never
			// returns.
			os.writeBytes("exit\n");
			os.flush();
			process.waitFor();
			// Output is read only after the process ends, and only bytes already buffered are
			// collected.
			while (is.available() > 0) {
				line = is.readLine();
				results += line + "\n";
			}
			if (forDisplay) {
				while (es.available() > 0) {
					line = es.readLine();
					results += line + "\n";
				}
			}
			is.close();
			os.close();
			if (forDisplay) {
				es.close();
			}
			return results;
		} catch (Exception e) {
			// Failures come back as the returned text, not as an exception.
			return e.getMessage();
		}
	}

	public String execute(String commands) {
		return execute(new String[] { commands });
	}

	public String execute(String[] commands) {
		return execute(commands, true);
	}

	/**
	 * Same as norootexecute but through su; a failure returns text prefixed "ERROR: ".
	 */
	public String execute(String[] commands, boolean forDisplay) {
		Process process = null;
		try {
			process = Runtime.getRuntime().exec("su -c sh");
		} catch (IOException e) {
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
			for (String command : commands) {
				os.writeBytes(command + "\n");
				os.flush();
			}
			os.writeBytes("exit\n");
			os.flush();
			process.waitFor();
			while (is.available() > 0) {
				line = is.readLine();
				results += line + "\n";
			}
			if (forDisplay) {
				while (es.available() > 0) {
					line = es.readLine();
					results += line + "\n";
				}
			}
			is.close();
			os.close();
			if (forDisplay) {
				es.close();
			}
			return results;
		} catch (Exception e) {
			return "ERROR: " + e.getMessage();
		}
	}

	/**
	 * Writes to an already running process; no exit is sent and the stream stays open.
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
}
