/*
 * Contract for running work under time limits. The command-line methods take the command as an
 * argument array or list, can pass a string as input, and return a CommandResult. runTimed runs an
 * IRunnableResult and reports a CommandStatus. The retry variants repeat it by count, by fixed
 * total time, or with a delay between mindelay and maxdelay, and report the outcome as a boolean.
 * Background runs hand back the Process. The environment and working directory are set through the
 * same interface.
 */
package com.alteria.restapi.multipartpost;

import java.io.File;
import java.io.IOException;
import java.util.List;

public interface IRunUtil {
	/**
	 * A unit of work for the timed runners: run returns a boolean or throws, and cancel is exposed
	 * alongside it.
	 */
	public static interface IRunnableResult {
		public boolean run() throws Exception;
		public void cancel();
	}

	//cmdline
	public CommandResult runTimedCmd(long timeoutms, String...cmdarray);
	public CommandResult runTimedCmdWithInput(long timeoutms, String input, String...cmdarray);
	public CommandResult runTimedCmdWithInput(long timeoutms, String input, List<String> cmdarray);
	public CommandResult runTimedCmdSilently(long timeoutms, String...cmdarray);


	//catchall
	public CommandStatus runTimed(long timeoutms, IRunnableResult cmd, boolean allowInteruption);
	public boolean runTimedRetry(long timeoutms, long delay, int count, IRunnableResult r);
	public boolean runFixedTimedRetry(long timeoutms, long delay, long totalms, IRunnableResult r);
	public boolean runEscalatingTimedRetry(long timeoutms, long mindelay, long maxdelay, long totalms, IRunnableResult r);


	public Process runCmdInBackground(String...cmdarray) throws IOException;
	public Process runCmdInBackground(List<String> cmdarray) throws IOException;
	
	public void setEnvVariable(String key, String val);
	public void setWorkingDir(File file);
	
	public void sleep(long millis);
}
