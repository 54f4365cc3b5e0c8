/*
 * Runs commands through Runtime.exec: exec2 returns the command's standard output, and execAndWait
 * only waits for the command to end. Both destroy the process afterwards and print failures
 * instead of throwing.
 */
package com.vivo.doctors.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ShellUtils {

	/**
	 * 执行命令
	 * 
	 * @param command
	 *            命令
	 * @return 执行结果
	 */
	public static String exec2(String command) {
		Process process = null;
		BufferedReader reader = null;
		InputStream in = null;
		StringBuilder sb = new StringBuilder();
		try {
			// The string is split on whitespace with no shell, so pipes, redirects and quotes are
			// passed as plain arguments.
			process = Runtime.getRuntime().exec(command);
			in = process.getInputStream();
			reader = new BufferedReader(new InputStreamReader(in));
			String line = null;
			// Lines are trimmed and blank ones dropped, and each kept line ends in \r\n. For
			// example, output "a\n\n b\n" yields "a\r\nb\r\n".
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (!line.equals("")) {
					sb.append(line).append("\r\n");
				}
			}
			try {
				process.waitFor();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} catch (IOException exception) {
			exception.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (reader != null) {
					reader.close();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}

			if (process != null) {
				process.destroy();
			}
		}

		// Empty if exec failed or the command printed nothing.
		return sb.toString();

	}

	public static void execAndWait(String cmd) {
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(cmd);
			try {
				process.waitFor();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (process != null) {
				process.destroy();
			}
		}

	}


}
