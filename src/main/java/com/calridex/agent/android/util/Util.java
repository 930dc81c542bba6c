/*
 * Runs one command through Runtime.exec and collects its standard output line by line. Each line
 * gets a newline, so output lines a and b come back as "a\nb\n".
 */
package com.calridex.agent.android.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Runs a shell command (getprop, ping) and returns what it printed, "" when it cannot run.
 */
public class Util {

    public static String execCmd(String cmd) {
        StringBuilder out = new StringBuilder();
        Process process = null;
        try {
            // exec(String) splits the command on whitespace, so quoted arguments are not kept
            // together.
            process = Runtime.getRuntime().exec(cmd);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line).append('\n');
            }
            reader.close();
            process.waitFor();
        } catch (Exception e) {
            // Any failure, even after some output was read, returns "" rather than partial output.
            return "";
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return out.toString();
    }
}
