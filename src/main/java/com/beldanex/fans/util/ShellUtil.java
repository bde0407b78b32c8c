/*
 * Starts the command through Runtime.exec, reads its standard output line by line, waits for the
 * process to end and then destroys it on every path.
 */
package com.beldanex.fans.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Runs a shell command and gives back what it printed, or null when it could not run.
 */
public class ShellUtil {

    public static String exec(String command) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
            StringBuilder out = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Each line gets a trailing newline, so output "a" becomes "a\n"; a command
                    // that prints nothing gives "" rather than null.
                    out.append(line).append('\n');
                }
            }
            process.waitFor();
            return out.toString();
        } catch (Exception e) {
            return null;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
