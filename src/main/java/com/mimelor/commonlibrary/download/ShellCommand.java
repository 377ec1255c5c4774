/*
 * Runs an external program directly from its argument list, with no shell, and returns its exit
 * code together with its stdout and stderr text as a CommandResult.
 */
package com.mimelor.commonlibrary.download;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class ShellCommand {
  public static final class CommandResult {
    /**
     * exit code, -1 means exception
     */
    public int exitCode = -1;

    /**
     * string output
     */
    public String output = null;

    public CommandResult(int exitCode, String output) {
      this.exitCode = exitCode;
      this.output = output;
    }
  }

  static CommandResult exec(String... command) {
    int exitCode = -1;
    Process process = null;
    StringBuilder output = null;
    try {
      ProcessBuilder builder = new ProcessBuilder(command);
      // Merging stderr into stdout means one stream holds all output and no second pipe is left
      // unread.
      builder.redirectErrorStream(true);
      process = builder.start();
      InputStream stdout = process.getInputStream();
      // The output is read in full before waitFor, so a child that writes more than the pipe
      // buffer holds is not left blocked waiting for a reader.
      output = readStream(stdout);
      exitCode = process.waitFor();
    } catch (Exception e) {
      // On any failure exitCode stays -1; output is null if reading had not finished, and
      // otherwise holds what was read.
      e.printStackTrace();
    } finally {
      if (process != null) {
        process.destroy();
      }
    }
    return new CommandResult(exitCode, output == null ? null : output.toString());
  }

  private static StringBuilder readStream(InputStream stream) throws IOException {
    BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
    StringBuilder sb = new StringBuilder();
    String line;
    while ((line = reader.readLine()) != null) {
      // Each line gets '\n', the last one included, so two output lines "a" and "b" become
      // "a\nb\n".
      sb.append(line).append('\n');
    }
    reader.close();
    return sb;
  }
}
